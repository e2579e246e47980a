/*
 * Shows one poll as a voting form. It queries the POLL table over JDBC-ODBC for the row whose
 * pollid equals the Pollid parameter. For that row it prints the question from column 3, a hidden
 * Pollid field and one radio button for each non-null column among choice1 to choice5; the form
 * posts to savepoll.jsp. If no row matches, only the header and footer are written. SQL errors are
 * printed into the page instead of being propagated. Regeneration tracking works through the same
 * dependency list, version check and dead flag as the other pages.
 */
package _jsp._poll._access;

import com.caucho.java.LineMap;
import com.caucho.jsp.JavaPage;
import com.caucho.loader.DynamicClassLoader;
import com.caucho.make.Dependency;
import com.caucho.make.PersistentDependency;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class _joinpoll__jsp extends JavaPage
{
  private boolean _caucho_isDead;
  private LineMap _caucho_line_map;
  public void _jspService(javax.servlet.http.HttpServletRequest request,
                          javax.servlet.http.HttpServletResponse response)
    throws java.io.IOException, javax.servlet.ServletException
  {
    javax.servlet.http.HttpSession session = request.getSession(true);
    com.caucho.server.webapp.Application application = _caucho_getApplication();
    com.caucho.jsp.PageContextImpl pageContext = com.caucho.jsp.QJspFactory.allocatePageContext(this, application, request, response, null, session, 8192, true);
    javax.servlet.jsp.JspWriter out = pageContext.getOut();
    javax.servlet.ServletConfig config = getServletConfig();
    javax.servlet.Servlet page = this;
    response.setContentType("text/html; charset=MS950");
    request.setCharacterEncoding("ms950");
    try {
      out.write(_caucho_strings_0, 0, _caucho_strings_0.length);
 // Null when the parameter is absent; in standard SQL an equality test with null matches no row,
 // so only the header and footer appear.
 String PollID=request.getParameter("Pollid"); 
Connection con = null; PreparedStatement stmt = null; ResultSet rs = null; 
String dbClassName = "sun.jdbc.odbc.JdbcOdbcDriver"; String CONNECTION_URL = "jdbc:odbc:poll_db"; String PollChoice = ""; String SelectName = ""; 
// Class.forName loads the driver so DriverManager can resolve the jdbc:odbc URL. A missing driver
// throws ClassNotFoundException, which skips the SQLException catch and reaches
// handlePageException.
try { java.lang.Class.forName (dbClassName); con = DriverManager.getConnection (CONNECTION_URL); 
// The id is bound as a parameter value and is not spliced into the SQL text.
stmt = con.prepareStatement ("SELECT * FROM POLL WHERE pollid=?"); stmt.setString(1, PollID); rs = stmt.executeQuery (); 
// Only the first matching row is used.
if ( rs.next() ) {
      out.write(_caucho_strings_2, 0, _caucho_strings_2.length);
      // JDBC column indexes start at 1, so this reads the third column.
      out.print(escapeHtml(rs.getString(3)));
      out.write(_caucho_strings_4, 0, _caucho_strings_4.length);
      // The escaped id goes into the hidden field so savepoll.jsp receives the same poll id.
      out.print(escapeHtml(PollID));
      out.write(_caucho_strings_6, 0, _caucho_strings_6.length);
 // A null choice column is skipped but k still advances, so each radio value stays its column
 // number. If choice2 is null, the buttons carry 1, 3, 4 and 5.
 for (int k=1;k<=5;k++){ SelectName = "choice" + Integer.toString(k); PollChoice = rs.getString(SelectName); if(PollChoice!=null) { 
      out.write(_caucho_strings_8, 0, _caucho_strings_8.length);
      out.print(escapeHtml(PollChoice));
      out.write(_caucho_strings_10, 0, _caucho_strings_10.length);
      // All radios share the name Choice, so the browser submits only the selected k.
      out.print(k);
      out.write(_caucho_strings_12, 0, _caucho_strings_12.length);
  } } 
      // Closes the table and adds the submit button, but only when a row was found.
      out.write(_caucho_strings_14, 0, _caucho_strings_14.length);
 } 
// The finally block closes the connection whether or not the query succeeded and ignores any error
// from that close; a SQLException from any step above is written into the page as text.
stmt.close(); con.close(); } catch(SQLException e) { out.print(e); } finally { try { if (con != null) con.close(); } catch (SQLException e) {} } 
      // The footer is written on every path that reaches here, row or no row.
      out.write(_caucho_strings_16, 0, _caucho_strings_16.length);
    }
    catch (Throwable e) {
      pageContext.handlePageException(e);
    } finally {
      com.caucho.jsp.QJspFactory.freePageContext(pageContext);
    }
  }
  /**
   * Makes one pass and replaces each of the five HTML-special characters with its entity, so a"b
   * becomes a&quot;b. A null input gives "".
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
  private ArrayList _caucho_depends = new ArrayList();
  public ArrayList _caucho_getDependList() { return _caucho_depends; }
  public void _caucho_addDepend(PersistentDependency depend)
  {
    super._caucho_addDepend(depend);
    _caucho_depends.add(depend);
  }
  /**
   * Returns true if the page was destroyed, if the runtime version id changed, or if any
   * dependency, scanned last to first, reports a change.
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
   * Fills the line map for joinpoll.jsp and registers that file with its digest as the single
   * initial dependency; the merge path it builds is not stored.
   */
  public void init(LineMap lineMap, com.caucho.vfs.Path appDir)
    throws javax.servlet.ServletException
  {
    com.caucho.vfs.Path resinHome = com.caucho.util.CauchoSystem.getResinHome();
    com.caucho.vfs.MergePath mergePath = new com.caucho.vfs.MergePath();
    mergePath.addMergePath(appDir);
    mergePath.addMergePath(resinHome);
    mergePath.addClassPath(((DynamicClassLoader) getClass().getClassLoader()).getResourcePathSpecificFirst());
    _caucho_line_map = new LineMap("_joinpoll__jsp.java", "foo");
    _caucho_line_map.add("/poll/access/joinpoll.jsp", 9, 30);
    _caucho_line_map.add(47, 68);
    _caucho_line_map.add(54, 73);
    com.caucho.vfs.Depend depend;
    depend = new com.caucho.vfs.Depend(appDir.lookup("poll/access/joinpoll.jsp"), "Zhmya3uxeuuTu7hWpKnceQ==", false);
      _caucho_depends.add(depend);
  }
  /**
   * Fixed HTML fragments written around the values printed by _jspService; fragments 4 and 10 end
   * inside value attributes.
   */
  private final static char []_caucho_strings_8 =
"\r\n<tr><td valign=top width=80% bgcolor=\"yellow\">\r\n    <font color=\"green\">".toCharArray();
  private final static char []_caucho_strings_14 =
"\r\n</table>\r\n<input type=\"SUBMIT\" value=\"\u9001\u51fa\u6295\u7968\">\r\n</form>\r\n".toCharArray();
  private final static char []_caucho_strings_10 =
"</font></td>\r\n    <td valign=top width=20%>\r\n    <input type=\"RADIO\" name=\"Choice\" value=\"".toCharArray();
  private final static char []_caucho_strings_2 =
"\r\n<big><font color=\"red\">\u6295\u7968\u554f\u984c: </font>\r\n[<font color=\"blue\">".toCharArray();
  private final static char []_caucho_strings_16 =
"\r\n<hr>| <a href=\"poll.jsp\">\u56de\u5230\u7968\u9078</a> | </center>\r\n</body>\r\n</html>\r\n".toCharArray();
  private final static char []_caucho_strings_12 =
"\">\r\n    </td></tr>\r\n".toCharArray();
  private final static char []_caucho_strings_4 =
"</font>]</big>\r\n<form method=\"POST\" action=\"savepoll.jsp\">\r\n<input type=\"HIDDEN\" name=\"Pollid\" value=\"".toCharArray();
  private final static char []_caucho_strings_6 =
"\">\r\n<table border=\"1\">\r\n".toCharArray();
  private final static char []_caucho_strings_0 =
"<!-- JSP\u00b5{\u00a6\u00a1\u00a1Gjoinpoll.jsp -->\r\n\r\n<html>\r\n<head><title>joinpoll.jsp</title></head>\r\n<body bgcolor=\"#FFCC77\">\r\n<center>\r\n<h2><font color=\"blue\">\u53c3\u52a0\u6295\u7968-Access</font></h2><hr>\r\n".toCharArray();
}
