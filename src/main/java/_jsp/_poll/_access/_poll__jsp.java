/*
 * Lists every poll. It reads all rows of the poll table over JDBC-ODBC and writes one table row
 * per poll. Each row shows the escaped title from column 2 and links to joinpoll.jsp and
 * viewpoll.jsp that carry the id from column 1. Row backgrounds alternate between two colours, and
 * the footer links to addpoll.jsp. Any SQLException is printed into the page, and the table header
 * and footer fragments are written either way.
 */
package _jsp._poll._access;

import com.caucho.java.LineMap;
import com.caucho.jsp.JavaPage;
import com.caucho.loader.DynamicClassLoader;
import com.caucho.make.Dependency;
import com.caucho.make.PersistentDependency;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class _poll__jsp extends JavaPage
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
 Connection con = null; Statement stmt = null; ResultSet rs = null; String dbClassName = "sun.jdbc.odbc.JdbcOdbcDriver";
String CONNECTION_URL = "jdbc:odbc:poll_db";
try { java.lang.Class.forName (dbClassName); con = DriverManager.getConnection (CONNECTION_URL); 
// toggle starts false, so the first row takes the else branch and gets "#99FFC", the second row
// gets "#FF99CC", and the two keep alternating.
String t_color; boolean toggle = false; 
// A plain Statement is enough because the query takes no parameters.
stmt = con.createStatement(); rs = stmt.executeQuery ("SELECT * FROM poll"); 
while ( rs.next() ) { if(toggle) { toggle=false;t_color="#FF99CC"; } else { toggle=true;t_color="#99FFC";}
        // The id is read once and written as read into both link query strings.
        String PollID = rs.getString(1);
        out.write(_caucho_strings_2, 0, _caucho_strings_2.length);
        out.print(t_color);
        out.write(_caucho_strings_4, 0, _caucho_strings_4.length);
        // Column 2 holds the title. This escapeHtml returns null for a null column, and
        // JspWriter.print writes a null string as the text "null".
        out.print(escapeHtml(rs.getString(2)));
        out.write(_caucho_strings_6, 0, _caucho_strings_6.length);
        out.print(PollID);
        out.write(_caucho_strings_8, 0, _caucho_strings_8.length);
        out.print(PollID);
        out.write(_caucho_strings_10, 0, _caucho_strings_10.length);
 } 
// The connection is closed again in finally, so it is released even when the query throws; errors
// from that close are ignored.
stmt.close(); con.close(); } catch(SQLException e) { out.print(e); } finally { try { if (con != null) con.close(); } catch (SQLException e) {} };
      // Closes the table and writes the footer link to addpoll.jsp.
      out.write(_caucho_strings_12, 0, _caucho_strings_12.length);
    }
    catch (Throwable e) {
      pageContext.handlePageException(e);
    } finally {
      com.caucho.jsp.QJspFactory.freePageContext(pageContext);
    }
  }
  /**
   * Makes one pass and replaces <, >, &, " and ' with entities, so <b> becomes &lt;b&gt;. Unlike
   * the helpers in the other pages, it returns null for null.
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
  private ArrayList _caucho_depends = new ArrayList();
  public ArrayList _caucho_getDependList() { return _caucho_depends; }
  public void _caucho_addDepend(PersistentDependency depend)
  {
    super._caucho_addDepend(depend);
    _caucho_depends.add(depend);
  }
  /**
   * Returns true once destroyed, on a runtime version id mismatch, or when any dependency, checked
   * from last to first, reports a change.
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
   * Fills the line map with six entries for poll.jsp and registers that file with its digest as a
   * dependency; the merge path is built but not kept.
   */
  public void init(LineMap lineMap, com.caucho.vfs.Path appDir)
    throws javax.servlet.ServletException
  {
    com.caucho.vfs.Path resinHome = com.caucho.util.CauchoSystem.getResinHome();
    com.caucho.vfs.MergePath mergePath = new com.caucho.vfs.MergePath();
    mergePath.addMergePath(appDir);
    mergePath.addMergePath(resinHome);
    mergePath.addClassPath(((DynamicClassLoader) getClass().getClassLoader()).getResourcePathSpecificFirst());
    _caucho_line_map = new LineMap("_poll__jsp.java", "foo");
    _caucho_line_map.add("/poll/access/poll.jsp", 14, 30);
    _caucho_line_map.add(43, 60);
    _caucho_line_map.add(44, 62);
    _caucho_line_map.add(45, 64);
    _caucho_line_map.add(46, 66);
    _caucho_line_map.add(48, 68);
    com.caucho.vfs.Depend depend;
    depend = new com.caucho.vfs.Depend(appDir.lookup("poll/access/poll.jsp"), "fGEeMRW5o72unySvT+B8aw==", false);
      _caucho_depends.add(depend);
  }
  /**
   * Fragments 6 and 8 end inside an href query string, so the id printed after each one becomes
   * the Pollid value.
   */
  private final static char []_caucho_strings_6 =
"</font></td>\r\n   <td><a href='joinpoll.jsp?Pollid=".toCharArray();
  private final static char []_caucho_strings_10 =
"'>\u7d50\u679c</a></td>\r\n</tr>\r\n".toCharArray();
  private final static char []_caucho_strings_4 =
"\">\r\n   <td width=\"300\"><font color=\"blue\">".toCharArray();
  private final static char []_caucho_strings_2 =
"\r\n<tr bgcolor=\"".toCharArray();
  private final static char []_caucho_strings_0 =
"<!-- JSP\u00b5{\u00a6\u00a1\u00a1Gpoll.jsp -->\r\n\r\n<html>\r\n<head><title>poll.jsp</title></head>\r\n<body bgcolor=\"#FFCC77\">\r\n<center><font color=\"blue\">\r\n<h2>Poll\u6295\u7968\u7cfb\u7d71-Access</h2></font>\r\n<hr><br>\r\n<table border=\"1\">\r\n<tr bgcolor=\"#CC99FF\">\r\n  <th>\u7968\u9078\u4e3b\u984c</th><th>\u6295\u7968</th><th>\u7d50\u679c</th>\r\n</tr>\r\n".toCharArray();
  private final static char []_caucho_strings_12 =
"\r\n</table><br>\r\n<hr>| <a href=\"addpoll.jsp\">\u65b0\u589e\u7968\u9078\u4e3b\u984c</a> | </center>\r\n</body>\r\n</html>\r\n".toCharArray();
  private final static char []_caucho_strings_8 =
"'>\u6295\u7968</a></td>\r\n   <td><a href='viewpoll.jsp?Pollid=".toCharArray();
}
