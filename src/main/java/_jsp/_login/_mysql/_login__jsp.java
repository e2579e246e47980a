/*
 * Serves a login page backed by MySQL. When loginParamExpr and then credentialsPresentExpr
 * evaluate true, it builds a parameterized SELECT on the users table through JSTL SQL tags.
 * Depending on the row count in result, it either stores login_session and username in the session
 * and redirects to index.jsp, or prints an error message. When no redirect or exception occurs,
 * the response ends with the login form that posts back to login.jsp. Static markup lives in char
 * arrays written between the dynamic steps, and the EL expressions are built once as static
 * fields. The dependency list filled in init drives _caucho_isModified.
 */
package _jsp._login._mysql;

import com.caucho.java.LineMap;
import com.caucho.jsp.BodyContentImpl;
import com.caucho.jsp.JavaPage;
import com.caucho.jsp.PageContextImpl;
import com.caucho.jsp.QJspFactory;
import com.caucho.make.Dependency;
import com.caucho.make.PersistentDependency;
import com.caucho.server.webapp.Application;
import com.caucho.vfs.Path;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;

public class _login__jsp extends JavaPage
{
    /**
     * Set only by destroy and read by _caucho_isModified, so a destroyed page always reports
     * itself as modified.
     */
    private boolean _caucho_isDead;
    private LineMap _caucho_line_map;
    
    public void
    _jspService(HttpServletRequest request,
                HttpServletResponse response)
        throws IOException, ServletException
    {
        // Passing true creates a session when none exists, because the success branch writes
        // session attributes.
        HttpSession session = request.getSession(true);

        Application application = _caucho_getApplication();
        // The context comes from a pool with an 8192-character buffer and must be handed back
        // through freePageContext in the finally block on every path.
        PageContextImpl pageContext = QJspFactory.allocatePageContext(this, application, request, response, null, session, 8192, true);
        JspWriter out = pageContext.getOut();
        getServletConfig();
        Object page = this;
        response.setContentType("text/html; charset=MS950");
        // Must run before any request parameter is read, which first happens inside the EL
        // evaluations below; otherwise the parameters would already be decoded with another
        // charset.
        request.setCharacterEncoding("ms950");

        // These stay null unless their branch runs, which is why the finally block releases only
        // the non-null tags.
        com.caucho.jstl.rt.SqlSetDataSourceTag _jsp_dataSource = null;
        com.caucho.jstl.rt.SqlQueryTag _jsp_query = null;
        com.caucho.jstl.rt.CoreRedirectTag _jsp_redirect = null;

        try {
            out.write(header, 0, header.length);


            // Outer gate: both the credential check and the query are skipped unless this
            // expression is true, and the page then falls through to the form.
            if (loginParamExpr.evalBoolean(pageContext)) {
                out.write(credentialsCheckComment, 0, credentialsCheckComment.length);

                // credentialsPresentExpr joins two unary tests, one on Username and one on
                // Password, with a boolean operator; the query runs only when it is true.
                if (credentialsPresentExpr.evalBoolean(pageContext)) {
                    out.write(dataSourceComment, 0, dataSourceComment.length);

                    if (_jsp_dataSource == null) {
                        _jsp_dataSource = new com.caucho.jstl.rt.SqlSetDataSourceTag();
                        _jsp_dataSource.setPageContext(pageContext);
                        _jsp_dataSource.setParent(null);
                        _jsp_dataSource.setDriver("com.mysql.jdbc.Driver");
                        _jsp_dataSource.setUser("root");
                        // When the mysql.password system property is unset, getProperty returns
                        // null and that null is what the tag receives.
                        _jsp_dataSource.setPassword(System.getProperty("mysql.password"));
                        _jsp_dataSource.setUrl("jdbc:mysql://localhost:3306/login");
                    }
                    // Started before the query tag is built, so the data source configured above
                    // is in place when the query runs.
                    _jsp_dataSource.doStartTag();

                    out.write(queryComment, 0, queryComment.length);

                    if (_jsp_query == null) {
                        _jsp_query = new com.caucho.jstl.rt.SqlQueryTag();
                        _jsp_query.setPageContext(pageContext);
                        _jsp_query.setParent(null);
                        // The query's outcome is stored under the name result, which
                        // loginSucceededExpr and userNotFoundExpr later read as result.rowCount.
                        _jsp_query.setVar("result");
                    }

                    // pushBody swaps the page writer for bodyContent, so the SQL text written next
                    // collects in the tag body instead of the response.
                    BodyContentImpl bodyContent = (BodyContentImpl) pageContext.pushBody();

                    _jsp_query.setBodyContent(bodyContent);
                    // The request parameters are bound as statement parameters, not pasted into the SQL text
                    bodyContent.write(sqlPrefix);
                    // Parameters bind in the order added, so password must come before username to
                    // match the placeholder order in sqlPrefix and then sqlMiddle; swapping the
                    // two calls would compare each column with the wrong value.
                    _jsp_query.addSQLParameter(passwordExpr.evalObject(pageContext));
                    bodyContent.write(sqlMiddle);
                    _jsp_query.addSQLParameter(usernameExpr.evalObject(pageContext));
                    bodyContent.write(sqlSuffix);
                    // popBody returns the enclosing writer; reassigning out is required, or the
                    // later markup would go into the released body content.
                    out = pageContext.popBody();
                    // Runs the query using the collected text "SELECT * FROM users WHERE
                    // password=? AND username=?" and the two bound parameters.
                    _jsp_query.doEndTag();
                    pageContext.releaseBody(bodyContent);

                    out.write(userCheckComment, 0, userCheckComment.length);

                    // Taken when loginSucceededExpr, a comparison of result.rowCount with the long
                    // 0, is true.
                    if (loginSucceededExpr.evalBoolean(pageContext)) {
                        out.write(sessionComment, 0, sessionComment.length);

                        pageContext.sessionSetOrRemove("login_session", (Boolean.TRUE));
                        out.write(whitespace, 0, whitespace.length);

                        // The stored username is the raw Username parameter evaluated again, not a
                        // value read from the query result.
                        pageContext.sessionSetOrRemove("username", sessionUsernameExpr.evalObject(pageContext));

                        out.write(redirectComment, 0, redirectComment.length);

                        if (_jsp_redirect == null) {
                            _jsp_redirect = new com.caucho.jstl.rt.CoreRedirectTag();
                            _jsp_redirect.setPageContext(pageContext);
                            _jsp_redirect.setParent(null);
                            _jsp_redirect.setURL("index.jsp");
                        }
                        // The tag is started and ended back to back because it has no body.
                        _jsp_redirect.doStartTag();

                        _jsp_redirect.doEndTag();
                        // Returning here skips the error text and the form, while the finally
                        // block still releases all three tags and frees the page context.
                        return;
                    }
                    out.write(userMissingComment, 0, userMissingComment.length);

                    // userNotFoundExpr compares the same rowCount with 0 using a different
                    // operator code from the success test.
                    if (userNotFoundExpr.evalBoolean(pageContext)) {
                        out.write(whitespace, 0, whitespace.length);
                        errorMessageExpr.print(out, pageContext, false);
                        out.write(endOfErrorBlock, 0, endOfErrorBlock.length);
                    }
                    out.write(endOfBlock, 0, endOfBlock.length);
                }
                out.write(newline, 0, newline.length);
            }
            // Written whenever the outer gate is false, or after the error path completes without
            // redirecting.
            out.write(formMarkup, 0, formMarkup.length);
        }
        catch (Throwable e) {
            // Any Throwable, including failures from the JDBC driver or the tags, goes to
            // handlePageException, and the method then returns.
            pageContext.handlePageException(e);
            return;
        } finally {
            if (_jsp_dataSource != null)
                _jsp_dataSource.release();

            if (_jsp_query != null)
                _jsp_query.release();

            if (_jsp_redirect != null)
                _jsp_redirect.release();
            // Free Page Context and Reuse.
            QJspFactory.freePageContext(pageContext);
        }
    }
    /**
     * Filled in init and by _caucho_addDepend; _caucho_isModified checks every entry.
     */
    private ArrayList _caucho_depends = new ArrayList();
    
    public ArrayList _caucho_getDependList()
    {
        return _caucho_depends;
    }
    
    public void _caucho_addDepend(PersistentDependency depend)
    {
        // Recorded both in the superclass and in the local list, so the dependency also counts in
        // this class's own modified check.
        super._caucho_addDepend(depend);
        _caucho_depends.add(depend);
    }
    
    public boolean _caucho_isModified()
    {
        if (_caucho_isDead)
            return true;
        
        // A runtime version id that differs from the fixed value treats the page as stale, even if
        // no dependency changed.
        if (com.caucho.util.CauchoSystem.getVersionId() != -1589519462977561320L)
            return true;
        
        // Walks from the last entry to the first and stops at the first dependency that reports a
        // change; an empty list falls through to false.
        for (int i = _caucho_depends.size() - 1; i >= 0; i--) {
            Dependency depend = (Dependency) _caucho_depends.get(i);
            if (depend.isModified())
                return true;
        }
        
        return false;
    }
    
    public long _caucho_lastModified()
    {
        // Always 0, so callers get no modification time from this method.
        return 0;
    }
    
    public LineMap _caucho_getLineMap()
    {
        return _caucho_line_map;
    }
    
    public void destroy()
    {
        _caucho_isDead = true;
        super.destroy();
    }
    
    public void init(LineMap lineMap, Path appDir)
        throws ServletException
    {
        Path resinHome = com.caucho.util.CauchoSystem.getResinHome();
        com.caucho.vfs.MergePath mergePath = new com.caucho.vfs.MergePath();
        mergePath.addMergePath(appDir);
        mergePath.addMergePath(resinHome);
        com.caucho.loader.DynamicClassLoader loader;
        loader = (com.caucho.loader.DynamicClassLoader) getClass().getClassLoader();
        mergePath.addClassPath(loader.getResourcePathSpecificFirst());
        // Maps positions in login.jsp to lines of this class, presumably so errors can be reported
        // against the page; the page path is given once on the first add, and the later pairs
        // attach to it.
        _caucho_line_map = new LineMap("_login__jsp.java", "foo");
        _caucho_line_map.add("/login/MySQL/login.jsp",
                             11, 32);
        _caucho_line_map.add(13, 34);
        _caucho_line_map.add(16, 36);
        _caucho_line_map.add(21, 48);
        _caucho_line_map.add(23, 60);
        _caucho_line_map.add(24, 62);
        _caucho_line_map.add(25, 64);
        _caucho_line_map.add(25, 65);
        _caucho_line_map.add(27, 68);
        _caucho_line_map.add(29, 70);
        _caucho_line_map.add(30, 72);
        _caucho_line_map.add(32, 74);
        _caucho_line_map.add(32, 82);
        _caucho_line_map.add(32, 86);
        _caucho_line_map.add(35, 88);
        _caucho_line_map.add(36, 90);
        
        com.caucho.vfs.Depend depend;
        // Each Depend pairs a file found under appDir with a stored digest string, and
        // _caucho_isModified asks it whether that file changed.
        depend = new com.caucho.vfs.Depend(appDir.lookup("login/MySQL/login.jsp"), "t7clcrvNStgUGo33nuaMkQ==", false);
        _caucho_depends.add(depend);
        // JSTL.jsp is tracked as well, so a change to it also marks this page modified.
        depend = new com.caucho.vfs.Depend(appDir.lookup("login/MySQL/JSTL.jsp"), "ED4pl8KaRUU27lTgYyLpYQ==", false);
        _caucho_depends.add(depend);
        // The three tag classes are tracked too, so a change to any of them also reports the page
        // as modified.
        _caucho_depends.add(new com.caucho.make.ClassDependency(com.caucho.jstl.rt.SqlSetDataSourceTag.class, "g55aX1OXTXTwOGN13Sh3Pg=="));
        _caucho_depends.add(new com.caucho.make.ClassDependency(com.caucho.jstl.rt.SqlQueryTag.class, "s883c/cj28CxUuzZu9fIDA=="));
        _caucho_depends.add(new com.caucho.make.ClassDependency(com.caucho.jstl.rt.CoreRedirectTag.class, "xCfDiXSVYQRplzvEqufTjA=="));
    }
    
    /**
     * Applies two unary operators, codes 16 and then 14, to the implicit field Login.
     */
    private static final com.caucho.el.Expr loginParamExpr = new com.caucho.el.UnaryExpr(14, new com.caucho.el.UnaryExpr(16, new com.caucho.jsp.el.ImplicitFieldExpr(6, new com.caucho.el.StringLiteral("Login"))));
    private static final com.caucho.el.Expr credentialsPresentExpr = new com.caucho.el.BooleanExpr(12, new com.caucho.el.UnaryExpr(14, new com.caucho.el.UnaryExpr(16, new com.caucho.jsp.el.ImplicitFieldExpr(6, new com.caucho.el.StringLiteral("Username")))), new com.caucho.el.UnaryExpr(14, new com.caucho.el.UnaryExpr(16, new com.caucho.jsp.el.ImplicitFieldExpr(6, new com.caucho.el.StringLiteral("Password")))));
    private static final com.caucho.el.Expr passwordExpr = new com.caucho.jsp.el.ImplicitFieldExpr(6, new com.caucho.el.StringLiteral("Password"));
    private static final com.caucho.el.Expr usernameExpr = new com.caucho.jsp.el.ImplicitFieldExpr(6, new com.caucho.el.StringLiteral("Username"));
    /**
     * Reads rowCount from the result variable that the query tag sets; the comparison operator is
     * code 7.
     */
    private static final com.caucho.el.Expr loginSucceededExpr = new com.caucho.el.EqExpr(7, new com.caucho.el.ArrayExpr(new com.caucho.el.IdExpr("result"), new com.caucho.el.StringLiteral("rowCount")), new com.caucho.el.LongLiteral(0));
    private static final com.caucho.el.Expr sessionUsernameExpr = new com.caucho.jsp.el.ImplicitFieldExpr(6, new com.caucho.el.StringLiteral("Username"));
    private static final com.caucho.el.Expr userNotFoundExpr = new com.caucho.el.EqExpr(6, new com.caucho.el.ArrayExpr(new com.caucho.el.IdExpr("result"), new com.caucho.el.StringLiteral("rowCount")), new com.caucho.el.LongLiteral(0));
    private static final com.caucho.el.Expr errorMessageExpr = new com.caucho.el.StringLiteral("名稱或密碼錯誤!<br>");
    private static final char []dataSourceComment = "\r\n       <!-- 建立資料來源 -->\r\n       ".toCharArray();
    private static final char []endOfErrorBlock = "     \r\n       ".toCharArray();
    private static final char []formMarkup = "\r\n</font></small></center>\r\n<form action=\"login.jsp\" method=\"POST\">\r\n<table align=\"center\" bgcolor=\"#FFCC99\">\r\n <tr><td>使用者名稱 : </td>\r\n   <td><input type=\"TEXT\" name=\"Username\" \r\n             size=\"15\" maxlength=\"10\"></td></tr>\r\n <tr><td>使用者密碼 : </td>\r\n   <td><input type=\"PASSWORD\" name=\"Password\"\r\n              size=\"15\" maxlength=\"10\"></td></tr>\r\n <tr><td colspan=\"2\" align=\"center\">\r\n   <input type=\"SUBMIT\" name=\"Login\" value=\"登入網站\"></td></tr>\r\n <tr><td colspan=\"2\" align=\"center\">\r\n   <a href=\"register.jsp\">註冊新使用者</a></td></tr>\r\n</table>\r\n</form>\r\n</body>\r\n</html>".toCharArray();
    private static final char []userMissingComment = "\r\n       <!-- 使用者不存在 -->\r\n       ".toCharArray();
    private static final char []userCheckComment = "\r\n       <!-- 是否有此使用者 -->\r\n       ".toCharArray();
    private static final char []sessionComment = "\r\n           <!-- 表單處理, 建立Session變數 -->\r\n           ".toCharArray();
    private static final char []sqlSuffix = "\r\n       ".toCharArray();
    private static final char []newline = "\r\n".toCharArray();
    private static final char []queryComment = "\r\n       <!-- 查詢資料庫 -->\r\n       ".toCharArray();
    private static final char []whitespace = "\r\n           ".toCharArray();
    private static final char []blankLine = "    \r\n       ".toCharArray();
    private static final char []endOfBlock = "\r\n   ".toCharArray();
    /**
     * The SQL ends at the first placeholder; sqlMiddle begins with " AND" so the joined text stays
     * valid.
     */
    private static final char []sqlPrefix = "\r\n            SELECT * FROM users\r\n            WHERE password=?".toCharArray();
    private static final char []redirectComment = "\r\n           <!-- 轉址到網站首頁index.jsp -->          \r\n           ".toCharArray();
    private static final char []header = "<!-- JSP\u00b5{\u00a6\u00a1\u00a1Glogin.jsp -->\r\n\r\n<!-- JSP程式：JSTL.jsp -->\r\n\r\n\r\n\r\n\r\n\r\n\r\n<html>\r\n<head><title>login.jsp</title></head>\r\n<body bgcolor=\"#99FFBB\">\r\n<center>\r\n<h2>輸入使用者名稱和密碼登入網站-MySQL</h2>\r\n<hr><small><font color=\"red\">\r\n<!-- 檢查是否是表單送回 -->\r\n".toCharArray();
    private static final char []credentialsCheckComment = "\r\n   <!--  檢查是否輸入使用者名稱和密碼 -->\r\n   ".toCharArray();
    private static final char []sqlMiddle = " AND\r\n                  username=?".toCharArray();

}
