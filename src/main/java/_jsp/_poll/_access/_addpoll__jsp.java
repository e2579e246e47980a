/*
 * Renders the first step of a poll-creation form that posts to addpoll1.jsp. _jspService reads
 * three optional request parameters, URL-decodes them, HTML-escapes them and writes each one
 * between fixed HTML fragments held in static char arrays. The fragments go out in the order 0, 2,
 * 4, 6, 10, and the page is only well-formed in that order. init and _caucho_addDepend fill a
 * dependency list that _caucho_isModified scans to decide whether the page must be regenerated.
 * destroy sets a flag after which the page always reports itself modified.
 */
package _jsp._poll._access;

import com.caucho.java.LineMap;
import com.caucho.jsp.JavaPage;
import com.caucho.loader.DynamicClassLoader;
import com.caucho.make.Dependency;
import com.caucho.make.PersistentDependency;

import java.util.ArrayList;

public class _addpoll__jsp extends JavaPage
{
  /**
   * Set only by destroy; once true, _caucho_isModified returns true without looking at any
   * dependency.
   */
  private boolean _caucho_isDead;
  /**
   * Built in init and null until init has run.
   */
  private LineMap _caucho_line_map;
  public void _jspService(javax.servlet.http.HttpServletRequest request,
                          javax.servlet.http.HttpServletResponse response)
    throws java.io.IOException, javax.servlet.ServletException
  {
    // getSession(true) creates a session when the request has none.
    javax.servlet.http.HttpSession session = request.getSession(true);
    com.caucho.server.webapp.Application application = _caucho_getApplication();
    // The context gets an 8192-char buffer with autoflush on, and it must be released by the
    // finally block at the end of this method.
    com.caucho.jsp.PageContextImpl pageContext = com.caucho.jsp.QJspFactory.allocatePageContext(this, application, request, response, null, session, 8192, true);
    javax.servlet.jsp.JspWriter out = pageContext.getOut();
    javax.servlet.ServletConfig config = getServletConfig();
    javax.servlet.Servlet page = this;
    // Output and request decoding both use MS950, and setCharacterEncoding only takes effect if it
    // runs before the first getParameter call below.
    response.setContentType("text/html; charset=MS950");
    request.setCharacterEncoding("ms950");
    try {
      out.write(_caucho_strings_0, 0, _caucho_strings_0.length);
 // An absent parameter stays "", so nothing printed later is null; decode turns '+' into a space
 // and %xx into characters, so "a%26b+c" becomes "a&b c".
 String PollCreator = ""; if (request.getParameter("PollCreator") !=null) { PollCreator = java.net.URLDecoder.decode(request.getParameter("PollCreator")); } 
String PollName = ""; if (request.getParameter("PollName") !=null) { PollName = java.net.URLDecoder.decode(request.getParameter("PollName")); } 
String ErrMsg = ""; if (request.getParameter("ErrorMessage") !=null) { ErrMsg = java.net.URLDecoder.decode(request.getParameter("ErrorMessage")); } 
      out.write(_caucho_strings_2, 0, _caucho_strings_2.length);
      out.print(escapeHtml(ErrMsg));
      out.write(_caucho_strings_4, 0, _caucho_strings_4.length);
      // Fragment 4 ends inside the value attribute of the PollCreator input, and escaping turns
      // '"' into &quot;, so the value cannot close that attribute early.
      out.print(escapeHtml(PollCreator));
      out.write(_caucho_strings_6, 0, _caucho_strings_6.length);
      // Fragment 6 likewise leaves the PollName value attribute open, and fragment 10 closes it
      // and finishes the page.
      out.print(escapeHtml(PollName));
      out.write(_caucho_strings_10, 0, _caucho_strings_10.length);
    }
    catch (Throwable e) {
      // Every Throwable from the body, including writer IOExceptions, goes to the page context.
      pageContext.handlePageException(e);
    } finally {
      // Runs on every path, so the context is returned even after an error.
      com.caucho.jsp.QJspFactory.freePageContext(pageContext);
    }
  }
  /**
   * Makes one pass and replaces each of the five HTML-special characters with its entity, so Tom's
   * <"A&B"> becomes Tom&#39;s &lt;&quot;A&amp;B&quot;&gt;. A null input gives "".
   */
  private static String escapeHtml(String s)
  {
    if (s == null) return "";
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
  /**
   * Holds the source-file Depend added in init plus anything registered through _caucho_addDepend.
   */
  private ArrayList _caucho_depends = new ArrayList();
  public ArrayList _caucho_getDependList() { return _caucho_depends; }
  /**
   * Records the dependency with the superclass and locally, so _caucho_isModified also checks it.
   */
  public void _caucho_addDepend(PersistentDependency depend)
  {
    super._caucho_addDepend(depend);
    _caucho_depends.add(depend);
  }
  /**
   * Returns true if the page was destroyed, if the runtime version id differs from the one
   * compiled in, or if any recorded dependency reports a change. It scans from last to first and
   * stops at the first change.
   */
  public boolean _caucho_isModified() {
    if (_caucho_isDead) return true;
    if (com.caucho.util.CauchoSystem.getVersionId() != -1589519462977561320L) return true;
    for (int i = _caucho_depends.size() - 1; i >= 0; i--) {
      Dependency depend = (Dependency) _caucho_depends.get(i);
      if (depend.isModified()) return true;
    }
    return false;
  }
  public long _caucho_lastModified() { return 0; }
  public LineMap _caucho_getLineMap() { return _caucho_line_map; }
  public void destroy()
  {
      _caucho_isDead = true;
      super.destroy();
  }
  /**
   * Builds a merge path from the app directory, the server home and the class loader's resource
   * path; that path is not kept. It then fills the line map and registers the JSP source as a
   * dependency.
   */
  public void init(LineMap lineMap, com.caucho.vfs.Path appDir)
    throws javax.servlet.ServletException
  {
    com.caucho.vfs.Path resinHome = com.caucho.util.CauchoSystem.getResinHome();
    com.caucho.vfs.MergePath mergePath = new com.caucho.vfs.MergePath();
    mergePath.addMergePath(appDir);
    mergePath.addMergePath(resinHome);
    mergePath.addClassPath(((DynamicClassLoader) getClass().getClassLoader()).getResourcePathSpecificFirst());
    _caucho_line_map = new LineMap("_addpoll__jsp.java", "foo");
    // The first entry names the JSP source, and each later entry pairs a source line with a line
    // of this class.
    _caucho_line_map.add("/poll/access/addpoll.jsp", 6, 29);
    _caucho_line_map.add(17, 41);
    _caucho_line_map.add(27, 43);
    _caucho_line_map.add(32, 45);
    com.caucho.vfs.Depend depend;
    // The string is the digest that the Depend compares against when checking the source file.
    depend = new com.caucho.vfs.Depend(appDir.lookup("poll/access/addpoll.jsp"), "/KFLEykjzf4YFFY/4qpHEw==", false);
      _caucho_depends.add(depend);
  }
  /**
   * A fragment that ends in value=\" leaves an attribute open for the value printed after it.
   */
  private final static char []_caucho_strings_6 =
"\" size=\"20\">\r\n      </td>\r\n   </tr><tr>\r\n      <td width=\"25%\">\u7968\u9078\u540d\u7a31:</td>\r\n      <td>\r\n        <input type=\"TEXT\" name=\"PollName\" value=\"".toCharArray();
  private final static char []_caucho_strings_2 =
"\r\n<center><font color=red>".toCharArray();
  private final static char []_caucho_strings_10 =
"\" size=\"20\">\r\n      </td>\r\n   </tr>\r\n   <tr>\r\n      <td>\u7968\u9078\u7a2e\u985e: </td>\r\n      <td>\r\n          <input type=\"RADIO\" name=\"PollType\" value=\"Yes_No\">\u540c\u610f/\u4e0d\u540c\u610f<br>\r\n          <input type=\"RADIO\" name=\"PollType\" value=\"MultiChoice\" CHECKED>\u591a\u91cd\u9078\u64c7<br>\r\n      </td>\r\n    </tr>\r\n</table>\r\n<table width=\"500\"><tr>\r\n  <td colspan=\"3\" align=\"right\"><input type=\"SUBMIT\" value=\" \u4e0b\u4e00\u6b65 \"></td></tr>\r\n</table>\r\n</center>\r\n</body>\r\n</html>\r\n\r\n".toCharArray();
  private final static char []_caucho_strings_0 =
"<!-- JSP\u00b5{\u00a6\u00a1\u00a1Gaddpoll.jsp -->\r\n\r\n<html>\r\n<head><title>addpoll.jsp</title></head>\r\n<body bgcolor=\"#FFCC77\" text=\"blue\">\r\n".toCharArray();
  private final static char []_caucho_strings_4 =
"</font><br><br>\r\n<table border=\"2\" cellspacing=\"0\" cellpadding=\"0\">\r\n   <tr>\r\n      <td align=\"center\" colspan=\"2\" bgcolor=\"#476895\">\r\n      <font color=\"#F0F0F0\"><b>\u5efa\u7acb\u7968\u9078\u554f\u984c-\u6b65\u9a5f\u4e00(Access)</b><font>\r\n      </td>\r\n   </tr><tr>\r\n      <form method=\"POST\" action=\"addpoll1.jsp\">\r\n      <td width=\"25%\">\u7968\u9078\u5efa\u7acb\u8005:</td>\r\n      <td>\r\n        <input type=\"TEXT\" name=\"PollCreator\" value=\"".toCharArray();
}
