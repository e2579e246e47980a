/*
 * Shows a reply form for a post's author: it reads the Email and Topic parameters, prefixes the
 * topic with "Re: " and writes both as preset values in a form that posts to sendemail.jsp. The
 * markup is four fixed fragments, with the escaped sender printed between the second and third and
 * the escaped topic between the third and fourth, so they must be written in number order. The
 * other methods give _caucho_isModified the dependencies it checks.
 */
package _jsp._bbs._mysql;

public class _email__jsp extends com.caucho.jsp.JavaPage
{
  private boolean _caucho_isDead;
  private com.caucho.java.LineMap _caucho_line_map;
  /**
   * Escapes the characters that could end or break the double-quoted value attributes the
   * parameters go into; a sender of x"y becomes x&quot;y.
   */
  private static String escapeHtml(String s) {
    if (s == null) return null;
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
  public void _jspService(javax.servlet.http.HttpServletRequest request,
                          javax.servlet.http.HttpServletResponse response)
    throws java.io.IOException, javax.servlet.ServletException
  {
    javax.servlet.http.HttpSession session = request.getSession(true);
    com.caucho.server.webapp.Application application = _caucho_getApplication();
    com.caucho.jsp.PageContextImpl pageContext =
      com.caucho.jsp.QJspFactory.allocatePageContext(this, application,
                                                     request, response,
                                                     null,
                                                     session, 8192, true);
    javax.servlet.jsp.JspWriter out = pageContext.getOut();
    getServletConfig();
    Object page = this;

    response.setContentType("text/html; charset=MS950");
    // Set before any parameter is read; the bbs and message pages URL-encode these values in
    // MS950.
    request.setCharacterEncoding("ms950");
    try {
      out.write(_jsp_string0, 0, _jsp_string0.length);

   String sender = request.getParameter("Email");
   String topic = request.getParameter("Topic");
   // A missing Topic parameter gives the text "Re: null", since concatenation turns null into
   // "null".
   topic ="Re: "+topic;

      out.write(_jsp_string1, 0, _jsp_string1.length);
      // Goes inside the To field's value attribute that _jsp_string1 opens; a missing Email prints
      // as null through JspWriter.print.
      out.print(escapeHtml(sender));
      out.write(_jsp_string2, 0, _jsp_string2.length);
      out.print(escapeHtml(topic));
      out.write(_jsp_string3, 0, _jsp_string3.length);
    } catch (Throwable e) {
      pageContext.handlePageException(e);
    } finally {
      com.caucho.jsp.QJspFactory.freePageContext(pageContext);
    }
  }

   private java.util.ArrayList _caucho_depends
    = new java.util.ArrayList();

  public java.util.ArrayList _caucho_getDependList() {
    return _caucho_depends;
  }

  public void _caucho_addDepend(com.caucho.make.PersistentDependency depend) {
    super._caucho_addDepend(depend);
    _caucho_depends.add(depend);
  }

  /**
   * Stale once destroyed, when the runtime's version id differs from the constant here, or when
   * any registered dependency reports a change.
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

  /**
   * Builds the line map and adds email.jsp to the dependency list scanned by _caucho_isModified.
   */
  public void init(com.caucho.java.LineMap lineMap,
                   com.caucho.vfs.Path appDir)
    throws javax.servlet.ServletException
  {
    com.caucho.vfs.Path resinHome = com.caucho.util.CauchoSystem.getResinHome();
    com.caucho.vfs.MergePath mergePath = new com.caucho.vfs.MergePath();
    mergePath.addMergePath(appDir);
    mergePath.addMergePath(resinHome);
    com.caucho.loader.DynamicClassLoader loader;
    loader = (com.caucho.loader.DynamicClassLoader) getClass().getClassLoader();
    mergePath.addClassPath(loader.getResourcePathSpecificFirst());

    _caucho_line_map = new com.caucho.java.LineMap("_email__jsp.java", "foo");
    _caucho_line_map.add("/bbs/mysql/email.jsp", 7, 29);
    _caucho_line_map.add(17, 35);
    _caucho_line_map.add(24, 37);

    com.caucho.vfs.Depend depend;
    depend = new com.caucho.vfs.Depend(appDir.lookup("bbs/mysql/email.jsp"), "5nk1amI74c147Pe+mEGFog==", false);
    _caucho_depends.add(depend);
  }

  /**
   * _jsp_string1 opens the To value attribute, _jsp_string2 closes it, adds a From field and opens
   * the Topic value, and _jsp_string3 closes that and adds the Body textarea and submit button.
   */
  private final static char []_jsp_string2;
  private final static char []_jsp_string0;
  private final static char []_jsp_string1;
  private final static char []_jsp_string3;
  static {
    _jsp_string2 = 
"\">\r\n  </td></tr>\r\n  <tr><td bgcolor=\"green\">寄件者:</td>\r\n  <td><input type=\"TEXT\" size=\"30\" name=\"From\">\r\n  </td></tr>\r\n  <tr><td bgcolor=\"green\">主旨:</td>\r\n  <td><input type=\"TEXT\" size=\"40\" name=\"Topic\"\r\n      value=\"".toCharArray();
    _jsp_string0 = 
"<!-- JSP\u00b5{\u00a6\u00a1\u00a1Gemail.jsp -->\r\n\r\n<html>\r\n<head><title>email.jsp</title></head>\r\n<body bgcolor=\"#009999\" text=\"white\"\r\n      link=\"#FFFF00\" vlink=\"#FFFF00\">\r\n".toCharArray();
    _jsp_string1 = 
"\r\n<center><h2>請輸入回應的郵件內容-MySQL</font></h2><hr>\r\n<form action=\"sendemail.jsp\" method=\"POST\">\r\n<table border=\"1\">\r\n  <tr><td bgcolor=\"green\">收件者:</td>\r\n  <td><input type=\"TEXT\" size=\"30\" name=\"To\"\r\n       value=\"".toCharArray();
    _jsp_string3 = 
"\">\r\n  </td></tr>\r\n  <tr><td bgcolor=\"green\">回應內容:</td><td>\r\n  <textarea rows=\"5\" cols=\"40\" name=\"Body\"></textarea>\r\n  </td></tr>\r\n</table>\r\n<input type=\"SUBMIT\" value=\"寄送回應郵件\">\r\n</form><hr>\r\n| <a href=\"bbs.jsp\">BBS電子佈告欄</a> |\r\n| <a href=\"post.jsp?Type=new\">張貼新文章</a> | </center>\r\n</body>\r\n</html>\r\n\r\n".toCharArray();
  }
}
