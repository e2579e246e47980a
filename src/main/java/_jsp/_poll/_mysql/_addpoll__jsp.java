/*
 * Shows the first step of creating a poll: a form for creator, poll name and poll type that posts
 * to addpoll1.jsp. The creator and name fields are refilled from request parameters, and an
 * ErrorMessage parameter is shown in red above the form. On a first visit all three are absent and
 * become empty strings. The parameters arrive when addpoll1.jsp redirects back after a failed
 * check. Every value goes through escapeHtml before it is placed in the markup.
 */
package _jsp._poll._mysql;

import com.caucho.jsp.JavaPage;
import com.caucho.jsp.QJspFactory;

import java.io.IOException;
import java.net.URLDecoder;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;

public class _addpoll__jsp extends JavaPage
{
  /**
   * Set only by destroy; once true, _caucho_isModified reports a change without checking
   * dependencies.
   */
  private boolean _caucho_isDead;

  public void _jspService(HttpServletRequest request, 
                          HttpServletResponse response)
    throws IOException, ServletException
  {
    HttpSession session = request.getSession(true);
    com.caucho.server.webapp.Application application =
      _caucho_getApplication();

    // Released in the outer finally, so it is freed even when the body throws.
    com.caucho.jsp.PageContextImpl pageContext = com.caucho.jsp.QJspFactory.allocatePageContext(this, application, request, response, null, session, 8192, true);
    JspWriter out = pageContext.getOut();
    final ServletConfig config = getServletConfig();
    final Servlet page = this;
    response.setContentType("text/html; charset=MS950");
    request.setCharacterEncoding("ms950");
    try {
      out.write(_jsp_pageHeader, 0, _jsp_pageHeader.length);
      /*PollCreator and PollName will be null at the first invoke. */
      String PollCreator = "";
      // A missing parameter keeps the empty default, so the field prints nothing instead of the
      // text null that JspWriter.print writes for a null String.
      if (request.getParameter("PollCreator") != null)
      {
        /* getParameter has already decoded the URL. */
        PollCreator = request.getParameter("PollCreator");
      }
      String PollName = "";
      if (request.getParameter("PollName") != null)
      {
        PollName = request.getParameter("PollName");
      }
      /*Optional: report the error messages in red: */
      String ErrorMessage = "";
      // The message is printed above the form but is not carried into it, so it appears only on
      // the request that brings it.
      if (request.getParameter("ErrorMessage") != null)
      {
        ErrorMessage = request.getParameter("ErrorMessage");
        ErrorMessage = URLDecoder.decode(ErrorMessage);
      }
      // Fragment order matters here. _jsp_errorPrefix opens the red font, and _jsp_creatorForm
      // closes it and ends inside the PollCreator value attribute. _jsp_nameField then closes that
      // attribute and ends inside the PollName one, so each escaped value lands between its
      // quotes. For example, a creator of Tom "T" is written as Tom &quot;T&quot; and stays one
      // attribute value.
      out.write(_jsp_errorPrefix, 0, _jsp_errorPrefix.length);
      out.print( escapeHtml(ErrorMessage));
      out.write(_jsp_creatorForm, 0, _jsp_creatorForm.length);
      out.print( escapeHtml(PollCreator));
      out.write(_jsp_nameField, 0, _jsp_nameField.length);
      out.print( escapeHtml(PollName));
      out.write(_jsp_pageFooter, 0, _jsp_pageFooter.length);
    } catch (Throwable e) {

      pageContext.handlePageException(e);
    } finally {
      QJspFactory.freePageContext(pageContext);
    }
  }

  /**
   * Returns null for null input. It replaces & < > " and ', so it's<x> becomes it&#39;s&lt;x&gt;.
   */
  private static String escapeHtml(String s)
  {
    if (s == null)
      return null;
    StringBuffer sb = new StringBuffer(s.length());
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
   * Holds the dependencies checked by _caucho_isModified; init adds the page file, and
   * _caucho_addDepend appends others after passing them to the superclass.
   */
  private java.util.ArrayList _caucho_depends = new java.util.ArrayList();

  public java.util.ArrayList _caucho_getDependList()
  {
    return _caucho_depends;
  }

  public void _caucho_addDepend(com.caucho.make.PersistentDependency depend)
  {
    super._caucho_addDepend(depend);
    _caucho_depends.add(depend);
  }

  /**
   * Returns true if the page is destroyed, if the server version id differs from the fixed value,
   * or if any dependency reports a change. It scans from the last entry to the first and stops at
   * the first change.
   */
  public boolean _caucho_isModified()
  {
    if (_caucho_isDead)
      return true;

    if (com.caucho.util.CauchoSystem.getVersionId() != -1589519462977561320L)
      return true;

    for (int i = _caucho_depends.size() - 1; i >= 0; i--) {
      com.caucho.make.Dependency depend;
      depend = (com.caucho.make.Dependency) _caucho_depends.get(i);

      if (depend.isModified())
        return true;
    }

    return false;
  }

  public long _caucho_lastModified()
  {
    return 0;
  }
  
  public com.caucho.java.LineMap _caucho_getLineMap()
  {
    return _caucho_line_map;
  }

  public void destroy()
  {
    _caucho_isDead = true;
    super.destroy();
  }
  
  private com.caucho.java.LineMap _caucho_line_map;
  /**
   * Builds the line map that _caucho_getLineMap returns and registers the dependency on
   * poll/mysql/addpoll.jsp under appDir.
   */
  public void init(com.caucho.java.LineMap lineMap,
		   com.caucho.vfs.Path appDir)
    throws ServletException
  {
    com.caucho.vfs.Path resinHome = com.caucho.util.CauchoSystem.getResinHome();
    com.caucho.vfs.MergePath mergePath = new com.caucho.vfs.MergePath();
    mergePath.addMergePath(appDir);
    mergePath.addMergePath(resinHome);
    com.caucho.loader.DynamicClassLoader loader;
    loader = (com.caucho.loader.DynamicClassLoader) getClass().getClassLoader();
    mergePath.addClassPath(loader.getResourcePathSpecificFirst());
    {
      _caucho_line_map = new com.caucho.java.LineMap("_addpoll__jsp.java", "foo");
      _caucho_line_map.add("/poll/mysql/addpoll.jsp", 6, 29);
      _caucho_line_map.add(17, 41);
      _caucho_line_map.add(27, 43);
      _caucho_line_map.add(32, 45);
    }
    {
      com.caucho.vfs.Depend depend;
      depend = new com.caucho.vfs.Depend(appDir.lookup("poll/mysql/addpoll.jsp"),
				         "Ng9SyFvr2Mk6dPWnpTX6eA==", false);
      _caucho_depends.add(depend);
    }
  }
  private static final char[] _jsp_nameField = "\" size=\"20\">\r\n      </td>\r\n   </tr><tr>\r\n      <td width=\"25%\">票選名稱:</td>\r\n      <td>\r\n        <input type=\"TEXT\" name=\"PollName\" value=\"".toCharArray();
  private static final char[] _jsp_errorPrefix = "\r\n<center><font color=red>".toCharArray();
  private static final char[] _jsp_pageHeader = "<!-- JSP\u00b5{\u00a6\u00a1\u00a1Gaddpoll.jsp -->\r\n\r\n<html>\r\n<head><title>addpoll.jsp</title></head>\r\n<body bgcolor=\"#FFCC77\" text=\"blue\">\r\n".toCharArray();
  private static final char[] _jsp_creatorForm = "</font><br><br>\r\n<table border=\"2\" cellspacing=\"0\" cellpadding=\"0\">\r\n   <tr>\r\n      <td align=\"center\" colspan=\"2\" bgcolor=\"#476895\">\r\n      <font color=\"#F0F0F0\"><b>建立票選問題-步驟一(MySQL)</b><font>\r\n      </td>\r\n   </tr><tr>\r\n      <form method=\"POST\" action=\"addpoll1.jsp\">\r\n      <td width=\"25%\">票選建立者:</td>\r\n      <td>\r\n        <input type=\"TEXT\" name=\"PollCreator\" value=\"".toCharArray();
  /**
   * Closes the PollName input and adds the two PollType radio buttons, Yes_No and MultiChoice,
   * with MultiChoice checked by default. These are the two values the later steps branch on.
   */
  private static final char[] _jsp_pageFooter = "\" size=\"20\">\r\n      </td>\r\n   </tr>\r\n   <tr>\r\n      <td>票選種類: </td>\r\n      <td>\r\n          <input type=\"RADIO\" name=\"PollType\" value=\"Yes_No\">同意/不同意<br>\r\n          <input type=\"RADIO\" name=\"PollType\" value=\"MultiChoice\" CHECKED>多重選擇<br>\r\n      </td>\r\n    </tr>\r\n</table>\r\n<table width=\"500\"><tr>\r\n  <td colspan=\"3\" align=\"right\"><input type=\"SUBMIT\" value=\" 下一步 \"></td></tr>\r\n</table>\r\n</center>\r\n</body>\r\n</html>\r\n\r\n".toCharArray();
}
