/*
 * Builds a reply-by-mail form that posts to sendemail.jsp. The Email and Topic request parameters
 * are HTML-escaped and placed into the value attributes of the To and Topic inputs, with the
 * subject prefixed by "Re: ". The output is four static fragments written in order, with the two
 * values between them, so the fragment boundaries must stay inside the attribute quotes. The
 * remaining methods let the container tell whether this page is stale.
 */
package _jsp._bbs._access;

import com.caucho.java.LineMap;
import com.caucho.jsp.JavaPage;
import com.caucho.jsp.PageContextImpl;
import com.caucho.jsp.QJspFactory;
import com.caucho.make.Dependency;
import com.caucho.make.PersistentDependency;
import com.caucho.util.CauchoSystem;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;

public class _email__jsp extends JavaPage
{
  private boolean _caucho_isDead;
  private LineMap _caucho_line_map;
  private static final char []_jsp_string2;
  private static final char []_jsp_string0;
  private static final char []_jsp_string1;
  private static final char []_jsp_string3;

  public void _jspService(HttpServletRequest request,
                          HttpServletResponse response)
    throws IOException, ServletException
  {
    com.caucho.server.webapp.Application application = _caucho_getApplication();
    HttpSession session = request.getSession(true);

    PageContextImpl pageContext =
      QJspFactory.allocatePageContext(this, application, request, response, null, session, 8192, true);
    JspWriter out = pageContext.getOut();
    ServletConfig config = getServletConfig();
    Object page = this;
    response.setContentType("text/html; charset=MS950");
    request.setCharacterEncoding("ms950");

    try {
      out.write(_jsp_string0, 0, _jsp_string0.length);
String email = request.getParameter("Email");
    // A missing Topic parameter still yields a subject, the text "Re: null", because string
    // concatenation renders null that way.
    String subject = "Re: " + request.getParameter("Topic");
    
      // _jsp_string1 ends with an open value=" for the To field, so the escaped email lands inside
      // that attribute, and _jsp_string2 closes it.
      out.write(_jsp_string1, 0, _jsp_string1.length);
      // When Email is absent, escapeHtml returns null and JspWriter prints the text "null" for a
      // null string.
      out.print(escapeHtml(email));
      out.write(_jsp_string2, 0, _jsp_string2.length);
      out.print(escapeHtml(subject));
      out.write(_jsp_string3, 0, _jsp_string3.length);
    } catch (Throwable e) {
      pageContext.handlePageException(e);
    } finally {
      QJspFactory.freePageContext(pageContext);
    }
  }

  // Escapes request text before it is placed inside an HTML attribute value
  private static String escapeHtml(String text)
  {
    // Both quote kinds are escaped as well as & < and >, so a double quote in a value becomes
    // &quot; and does not end the double-quoted attribute it is written into; for example a"b
    // becomes a&quot;b.
    if (text == null)
      return null;
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char ch = text.charAt(i);
      switch (ch) {
      case '&': sb.append("&amp;"); break;
      case '<': sb.append("&lt;"); break;
      case '>': sb.append("&gt;"); break;
      case '"': sb.append("&quot;"); break;
      case '\'': sb.append("&#39;"); break;
      default: sb.append(ch); break;
      }
    }
    return sb.toString();
  }

  private ArrayList _caucho_depends = new ArrayList();

  public ArrayList _caucho_getDependList()
  {
    return _caucho_depends;
  }

  public void _caucho_addDepend(PersistentDependency dependency)
  {
    super._caucho_addDepend(dependency);
    _caucho_depends.add(dependency);
  }

  public boolean _caucho_isModified()
  {
    if (_caucho_isDead)
      return true;
    // Any of three conditions marks the page stale: destroy has run, the runtime version id no
    // longer equals this constant, or a dependency, walked from the last added back to the first,
    // reports a change.
    if (CauchoSystem.getVersionId() != -1589519462977561320L)
      return true;
    for (int i = _caucho_depends.size() - 1; i >= 0; i--) {
      Dependency depend = (Dependency) _caucho_depends.get(i);

      if (depend.isModified())
	return true;
    }

    return false;
  }

  public long _caucho_lastModified()
  {
    return 0L;
  }

  public LineMap _caucho_getLineMap()
  {
    return _caucho_line_map;
  }

  public void destroy()
  {
      // The flag is set before teardown so later staleness checks report true.
      _caucho_isDead = true;
      super.destroy();
  }

  public void init(com.caucho.java.LineMap lineMap,
		   com.caucho.vfs.Path appDir)
    throws ServletException
  {
    com.caucho.vfs.Path resinHome = com.caucho.util.CauchoSystem.getResinHome();
    com.caucho.vfs.MergePath mp = new com.caucho.vfs.MergePath();
    mp.addMergePath(appDir);
    mp.addMergePath(resinHome);
    mp.addClassPath(((com.caucho.loader.DynamicClassLoader) getClass().getClassLoader()).getResourcePathSpecificFirst());
    // The line map returned by _caucho_getLineMap relates this class to positions in the email.jsp
    // source.
    _caucho_line_map = new com.caucho.java.LineMap("_email__jsp.java", "foo");
    _caucho_line_map.add("/bbs/Access/email.jsp", 7, 29);
    _caucho_line_map.add(17, 35);
    _caucho_line_map.add(24, 37);
    com.caucho.vfs.Depend depend;
    // Tracks the email.jsp source so that a change to it is noticed by _caucho_isModified.
    depend = new com.caucho.vfs.Depend(appDir.lookup("bbs/Access/email.jsp"), "jN2BBpQG8nubUvHvCsphuA==", false);
    _caucho_depends.add(depend);
  }
  static {
    // Closes the To attribute and opens the Topic value attribute, where the escaped subject is
    // written.
    _jsp_string2 = "\">\r\n  </td></tr>\r\n  <tr><td bgcolor=\"green\">寄件者:</td>\r\n  <td><input type=\"TEXT\" size=\"30\" name=\"From\">\r\n  </td></tr>\r\n  <tr><td bgcolor=\"green\">主旨:</td>\r\n  <td><input type=\"TEXT\" size=\"40\" name=\"Topic\"\r\n      value=\"".toCharArray();
    _jsp_string0 = "<!-- JSP\u00b5{\u00a6\u00a1\u00a1Gemail.jsp -->\r\n\r\n<html>\r\n<head><title>email.jsp</title></head>\r\n<body bgcolor=\"#009999\" text=\"white\"\r\n      link=\"#FFFF00\" vlink=\"#FFFF00\">\r\n".toCharArray();
    _jsp_string1 = "\r\n<center><h2>請輸入回應的郵件內容-Access</font></h2><hr>\r\n<form action=\"sendemail.jsp\" method=\"POST\">\r\n<table border=\"1\">\r\n  <tr><td bgcolor=\"green\">收件者:</td>\r\n  <td><input type=\"TEXT\" size=\"30\" name=\"To\"\r\n       value=\"".toCharArray();
    // Closes the Topic attribute, adds the Body textarea and the submit button, and ends the form
    // and the document.
    _jsp_string3 = "\">\r\n  </td></tr>\r\n  <tr><td bgcolor=\"green\">回應內容:</td><td>\r\n  <textarea rows=\"5\" cols=\"40\" name=\"Body\"></textarea>\r\n  </td></tr>\r\n</table>\r\n<input type=\"SUBMIT\" value=\"寄送回應郵件\">\r\n</form><hr>\r\n| <a href=\"bbs.jsp\">BBS電子佈告欄</a> |\r\n| <a href=\"post.jsp?Type=new\">張貼新文章</a> | </center>\r\n</body>\r\n</html>\r\n\r\n".toCharArray();
  }
}
