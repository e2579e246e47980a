/*
 * Serves a login page: when expressions over the request's Login, Username and Password fields
 * hold, it runs a parameterised SELECT on the users table through an ODBC data source. If the
 * rowCount test on the result passes, it replaces the session, stores login_session and username,
 * and redirects to index.jsp; otherwise it may print an error, then renders the form. _jspService
 * does all of this through a page context that is allocated per request and freed in finally,
 * along with any tag objects it created. init fills the line map and dependency list that
 * _caucho_isModified checks, and destroy makes that check report modified.
 */
package _jsp._login._access;

import com.caucho.jsp.JavaPage;

public class _login__jsp extends JavaPage
{
  /**
   * Set only by destroy; once true, _caucho_isModified returns true whatever the dependencies say.
   */
  private boolean _caucho_isDead;
  private com.caucho.java.LineMap _caucho_lineMap;
  
  public void _jspService(javax.servlet.http.HttpServletRequest request,
                          javax.servlet.http.HttpServletResponse response)
    throws java.io.IOException, javax.servlet.ServletException
  {
    javax.servlet.http.HttpSession session = request.getSession(true);
    com.caucho.server.webapp.Application application = _caucho_getApplication();
    // The context is built on the session fetched just above, with an 8192-character buffer and
    // the final flag true; the finally block must hand it back through freePageContext.
    com.caucho.jsp.PageContextImpl pageContext =
      com.caucho.jsp.QJspFactory.allocatePageContext(this,
                                                     application,
                                                     request,
                                                     response,
                                                     null,
                                                     session,
                                                     8192,
                                                     true);
    javax.servlet.jsp.JspWriter out = pageContext.getOut();

    javax.servlet.ServletConfig config = getServletConfig();
    _login__jsp page = this;

    response.setContentType("text/html; charset=MS950");
    // Request encoding only affects parameters read after it is set; the request fields are first
    // read by the expressions evaluated below.
    request.setCharacterEncoding("ms950");

    // Left null until a branch needs them, so the finally block releases only the tags actually
    // created on this path.
    com.caucho.jstl.rt.SqlSetDataSourceTag _jsp_dataSource = null;
    com.caucho.jstl.rt.SqlQueryTag _jsp_query = null;
    com.caucho.jstl.rt.CoreRedirectTag _jsp_redirect = null;

    try {
      out.write(_caucho_text0, 0, _caucho_text0.length);
      if (loginCheckExpr.evalBoolean(pageContext)) {
        out.write(_caucho_text1, 0, _caucho_text1.length);
        if (userAndPassExpr.evalBoolean(pageContext)) {
          out.write(_caucho_text2, 0, _caucho_text2.length);

          if (_jsp_dataSource == null) {
            _jsp_dataSource = new com.caucho.jstl.rt.SqlSetDataSourceTag();
            _jsp_dataSource.setPageContext(pageContext);
            _jsp_dataSource.setParent(null);
            _jsp_dataSource.setDriver("sun.jdbc.odbc.JdbcOdbcDriver");
            _jsp_dataSource.setUrl("jdbc:odbc:login_db");
          }

          // Runs with no var set and before the query tag, which is given no data source of its
          // own and so depends on this call having run first.
          _jsp_dataSource.doStartTag();
          out.write(_caucho_text3, 0, _caucho_text3.length);
          if (_jsp_query == null) {
            _jsp_query = new com.caucho.jstl.rt.SqlQueryTag();
            _jsp_query.setPageContext(pageContext);
            _jsp_query.setParent(null);
	    // The query result is stored under the name result, which loginSucceededExpr and
	    // loginFailedExpr read back through its rowCount property.
	    _jsp_query.setVar("result");
          }

	  // Swaps the writer for a body buffer so the SQL text written next goes into the query's body
	  // instead of into the response.
	  com.caucho.jsp.BodyContentImpl _jsp_new_out = (com.caucho.jsp.BodyContentImpl) pageContext.pushBody();

	  _jsp_query.setBodyContent(_jsp_new_out);

	  out = _jsp_new_out;

          // the request parameters are bound to the query's placeholders
          out.write(_caucho_text4, 0, _caucho_text4.length);
          // Parameters bind in call order, so this must stay first: text4 ends with password=? and
          // text5 ends with username=?, giving password to the first placeholder and username to
          // the second.
          _jsp_query.addSQLParameter(passwordExpr.evalString(pageContext));
          out.write(_caucho_text5, 0, _caucho_text5.length);
          _jsp_query.addSQLParameter(usernameExpr.evalString(pageContext));
          out.write(_caucho_text6, 0, _caucho_text6.length);

          // Restores the page writer before the query runs, so any later output goes back to the
          // response.
          out = pageContext.popBody();

	  // Executes the buffered SQL with the two bound parameters and stores the result under
	  // result; the buffer is released only afterwards.
	  _jsp_query.doEndTag();
          pageContext.releaseBody(_jsp_new_out);

          out.write(_caucho_text7, 0, _caucho_text7.length);
          if (loginSucceededExpr.evalBoolean(pageContext)) {
            // Read before the old session is invalidated; the attributes below go onto the session
            // object obtained after the invalidation.
            Object _jsp_username = usernameSessionExpr.evalObject(pageContext);
            session.invalidate();
            // A fresh session is created, so the logged-in state never sits on the session that
            // existed before the login.
            session = request.getSession(true);
            out.write(_caucho_text8, 0, _caucho_text8.length);
            session.setAttribute("login_session", Boolean.TRUE);
            out.write(_caucho_text9, 0, _caucho_text9.length);
            // Stored only when the Username field produced a value.
            if (_jsp_username != null)
              session.setAttribute("username", _jsp_username);
            out.write(_caucho_text10, 0, _caucho_text10.length);

            if (_jsp_redirect == null) {
              _jsp_redirect = new com.caucho.jstl.rt.CoreRedirectTag();
              _jsp_redirect.setPageContext(pageContext);
              _jsp_redirect.setParent(null);
              _jsp_redirect.setURL("index.jsp");
            }

	    // Redirects to index.jsp relative to this page.
	    _jsp_redirect.doStartTag();

	    _jsp_redirect.doEndTag();

            // Skips the trailing form markup; the finally block still releases the tags and frees
            // the page context.
            return;
          }
          else {
            out.write(_caucho_text12, 0, _caucho_text12.length);
            // Re-tests result.rowCount against 0 with a different operator code from the branch
            // above; the error text is printed only when this test passes.
            if (loginFailedExpr.evalBoolean(pageContext)) {
              out.write(_caucho_text9, 0, _caucho_text9.length);
              errorMessageExpr.print(out, pageContext, false);
              out.write(_caucho_text13, 0, _caucho_text13.length);
            }
            out.write(_caucho_text14, 0, _caucho_text14.length);
          }
        }
        out.write(_caucho_text15, 0, _caucho_text15.length);
      }
      // Written on every path that does not redirect, so the login form appears both on first
      // display and after a failed attempt.
      out.write(_caucho_text16, 0, _caucho_text16.length);
    } catch (Throwable e) {
      // Any failure, including one from the SQL or the redirect, is handed to the page context's
      // exception handling rather than thrown from here.
      pageContext.handlePageException(e);
    } finally {
      if (_jsp_dataSource != null)
	_jsp_dataSource.release();
      if (_jsp_query != null)
	_jsp_query.release();
      if (_jsp_redirect != null)
	_jsp_redirect.release();
      com.caucho.jsp.QJspFactory.freePageContext(pageContext);
    }
  }
  
  /**
   * Filled by init and by _caucho_addDepend; _caucho_isModified scans it on each check.
   */
  private java.util.ArrayList _caucho_depends = new java.util.ArrayList();

  public java.util.ArrayList _caucho_getDependList()
  {
    return _caucho_depends;
  }

  @Override
  public void _caucho_addDepend(com.caucho.make.PersistentDependency depend)
  {
    // Registers the dependency with the superclass as well as keeping it in the local list that
    // _caucho_isModified scans.
    super._caucho_addDepend(depend);
    _caucho_depends.add(depend);
  }

  /**
   * Reports modified when the page is destroyed, when the system version id differs from the
   * constant, or when any listed dependency reports a change; the loop stops at the first changed
   * dependency.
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
    // Returns 0 whatever the state of the dependencies.
    return 0;
  }

  public com.caucho.java.LineMap _caucho_getLineMap()
  {
    return _caucho_lineMap;
  }
  
  @Override
  public void destroy()
  {
      _caucho_isDead = true;
      super.destroy();
  }

  public void init(com.caucho.java.LineMap lineMap,
                   com.caucho.vfs.Path appDir)
    throws javax.servlet.ServletException
  {
    com.caucho.vfs.Path resinHome = com.caucho.util.CauchoSystem.getResinHome();
    com.caucho.vfs.MergePath mergePath = new com.caucho.vfs.MergePath();
    mergePath.addMergePath(appDir);
    mergePath.addMergePath(resinHome);
    mergePath.addClassPath(((com.caucho.loader.DynamicClassLoader) getClass().getClassLoader()).getResourcePathSpecificFirst());

    // The first add names the page source; the later calls add further line-number pairs for that
    // same source.
    _caucho_lineMap = new com.caucho.java.LineMap("_login__jsp.java", "foo");
    _caucho_lineMap.add("/login/Access/login.jsp", 11, 32);
    _caucho_lineMap.add(13, 34);
    _caucho_lineMap.add(16, 36);
    _caucho_lineMap.add(19, 46);
    _caucho_lineMap.add(21, 58);
    _caucho_lineMap.add(22, 60);
    _caucho_lineMap.add(23, 62);
    _caucho_lineMap.add(23, 63);
    _caucho_lineMap.add(25, 66);
    _caucho_lineMap.add(27, 68);
    _caucho_lineMap.add(28, 70);
    _caucho_lineMap.add(30, 72);
    _caucho_lineMap.add(30, 80);
    _caucho_lineMap.add(30, 84);
    _caucho_lineMap.add(33, 86);
    _caucho_lineMap.add(34, 88);
    com.caucho.vfs.Depend depend;
    // Each Depend pairs a file under appDir with a digest string; both login.jsp and JSTL.jsp are
    // tracked.
    depend = new com.caucho.vfs.Depend(appDir.lookup("login/Access/login.jsp"), "ih9rwzel8hePS9LcVI/yrw==", false);
    _caucho_depends.add(depend);
    depend = new com.caucho.vfs.Depend(appDir.lookup("login/Access/JSTL.jsp"), "ED4pl8KaRUU27lTgYyLpYQ==", false);
    _caucho_depends.add(depend);
    // Class dependencies tie the page to the three tag classes it instantiates, each with its own
    // digest string.
    _caucho_depends.add(new com.caucho.make.ClassDependency(com.caucho.jstl.rt.SqlSetDataSourceTag.class, "g55aX1OXTXTwOGN13Sh3Pg=="));
    _caucho_depends.add(new com.caucho.make.ClassDependency(com.caucho.jstl.rt.SqlQueryTag.class, "s883c/cj28CxUuzZu9fIDA=="));
    _caucho_depends.add(new com.caucho.make.ClassDependency(com.caucho.jstl.rt.CoreRedirectTag.class, "xCfDiXSVYQRplzvEqufTjA=="));
  }
  
  private static final char []_caucho_text15 = "\r\n".toCharArray();
  private static final char []_caucho_text1 = "\r\n   <!--  檢查是否輸入使用者名稱和密碼 -->\r\n   ".toCharArray();
  private static final char []_caucho_text6 = "\r\n       ".toCharArray();
  private static final char []_caucho_text3 = "\r\n       <!-- 查詢資料庫 -->\r\n       ".toCharArray();
  /**
   * SQL text for the query body; it is written into the pushed buffer, not sent to the client.
   */
  private static final char []_caucho_text4 = "\r\n            SELECT * FROM users\r\n            WHERE password=?".toCharArray();

  private static final char []_caucho_text14 = "\r\n   ".toCharArray();
  private static final char []_caucho_text12 = "\r\n       <!-- 使用者不存在 -->\r\n       ".toCharArray();
  private static final char []_caucho_text16 = "\r\n</font></small></center>\r\n<form action=\"login.jsp\" method=\"POST\">\r\n<table align=\"center\" bgcolor=\"#FFCC99\">\r\n <tr><td>使用者名稱 : </td>\r\n   <td><input type=\"TEXT\" name=\"Username\" \r\n             size=\"15\" maxlength=\"10\"></td></tr>\r\n <tr><td>使用者密碼 : </td>\r\n   <td><input type=\"PASSWORD\" name=\"Password\"\r\n              size=\"15\" maxlength=\"10\"></td></tr>\r\n <tr><td colspan=\"2\" align=\"center\">\r\n   <input type=\"SUBMIT\" name=\"Login\" value=\"登入網站\"></td></tr>\r\n <tr><td colspan=\"2\" align=\"center\">\r\n   <a href=\"register.jsp\">註冊新使用者</a></td></tr>\r\n</table>\r\n</form>\r\n</body>\r\n</html>".toCharArray();
  private static final char []_caucho_text13 = "     \r\n       ".toCharArray();
  private static final char []_caucho_text11 = "    \r\n       ".toCharArray();
  private static final char []_caucho_text2 = "\r\n       <!-- 建立資料來源 -->\r\n       ".toCharArray();
  private static final char []_caucho_text0 = "<!-- JSP\u00b5{\u00a6\u00a1\u00a1Glogin.jsp -->\r\n\r\n<!-- JSP程式：JSTL.jsp -->\r\n\r\n\r\n\r\n\r\n\r\n\r\n<html>\r\n<head><title>login.jsp</title></head>\r\n<body bgcolor=\"#99FFBB\">\r\n<center>\r\n<h2>輸入使用者名稱和密碼登入網站-Access</h2>\r\n<hr><small><font color=\"red\">\r\n<!-- 檢查是否是表單送回 -->\r\n".toCharArray();
  private static final char []_caucho_text8 = "\r\n           <!-- 表單處理, 建立Session變數 -->\r\n           ".toCharArray();
  private static final char []_caucho_text5 = " AND\r\n                  username=?".toCharArray();
  private static final char []_caucho_text7 = "\r\n       <!-- 是否有此使用者 -->\r\n       ".toCharArray();
  private static final char []_caucho_text9 = "\r\n           ".toCharArray();
  private static final char []_caucho_text10 = "\r\n           <!-- 轉址到網站首頁index.jsp -->          \r\n           ".toCharArray();
  
  /**
   * Expression trees are static and evaluated against each request's page context, so they hold no
   * per-request state.
   */
  private static final com.caucho.el.Expr loginCheckExpr =
    new com.caucho.el.UnaryExpr(14,
                                new com.caucho.el.UnaryExpr(16,
                                                            new com.caucho.jsp.el.ImplicitFieldExpr(6,
                                                                                                    new com.caucho.el.StringLiteral("Login"))));
  private static final com.caucho.el.Expr userAndPassExpr =
    new com.caucho.el.BooleanExpr(12,
                                  new com.caucho.el.UnaryExpr(14,
                                                              new com.caucho.el.UnaryExpr(16,
                                                                                          new com.caucho.jsp.el.ImplicitFieldExpr(6,
                                                                                                                                  new com.caucho.el.StringLiteral("Username")))),
                                  new com.caucho.el.UnaryExpr(14,
                                                              new com.caucho.el.UnaryExpr(16,
                                                                                          new com.caucho.jsp.el.ImplicitFieldExpr(6,
                                                                                                                                  new com.caucho.el.StringLiteral("Password")))));
  private static final com.caucho.el.Expr passwordExpr =
    new com.caucho.jsp.el.ImplicitFieldExpr(6,
                                            new com.caucho.el.StringLiteral("Password"));
  private static final com.caucho.el.Expr usernameExpr =
    new com.caucho.jsp.el.ImplicitFieldExpr(6,
                                            new com.caucho.el.StringLiteral("Username"));
  /**
   * Compares result.rowCount with the long 0 using operator code 7; a pass takes the login branch.
   */
  private static final com.caucho.el.Expr loginSucceededExpr =
    new com.caucho.el.EqExpr(7,
                             new com.caucho.el.ArrayExpr(new com.caucho.el.IdExpr("result"),
                                                         new com.caucho.el.StringLiteral("rowCount")),
                             new com.caucho.el.LongLiteral(0L));
  private static final com.caucho.el.Expr usernameSessionExpr =
    new com.caucho.jsp.el.ImplicitFieldExpr(6,
                                            new com.caucho.el.StringLiteral("Username"));
  private static final com.caucho.el.Expr loginFailedExpr =
    new com.caucho.el.EqExpr(6,
                             new com.caucho.el.ArrayExpr(new com.caucho.el.IdExpr("result"),
                                                         new com.caucho.el.StringLiteral("rowCount")),
                             new com.caucho.el.LongLiteral(0L));
  private static final com.caucho.el.Expr errorMessageExpr =
    new com.caucho.el.StringLiteral("名稱或密碼錯誤!<br>");
}
