/*
 * Records one vote and then sends the browser to the results page. _jspService reads Pollid and
 * Choice. When a choice is present, it inserts a row of poll id, choice and client address into
 * pollresults. It then redirects to viewpoll.jsp for that poll id. A database error prints the
 * exception and returns without redirecting. The lifecycle methods share the dependency list and
 * the _caucho_isDead flag as in the other poll pages.
 */
package _jsp._poll._mysql;

import com.caucho.java.LineMap;
import com.caucho.jsp.JavaPage;
import com.caucho.jsp.PageContextImpl;
import com.caucho.jsp.QJspFactory;
import com.caucho.loader.DynamicClassLoader;
import com.caucho.make.Dependency;
import com.caucho.make.PersistentDependency;
import com.caucho.server.webapp.Application;
import com.caucho.util.CauchoSystem;
import com.caucho.vfs.Depend;
import com.caucho.vfs.MergePath;
import com.caucho.vfs.Path;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;

public class _savepoll__jsp extends JavaPage
{
  private boolean _caucho_isDead;

  private LineMap _caucho_line_map;

  public void
  _jspService(HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException
  {
    PageContextImpl pageContext = null;
    HttpSession session = request.getSession(true);
    Application application = _caucho_getApplication();
    pageContext = QJspFactory.allocatePageContext(this, application,
						  request, response, null,
						  session, 8192, true);
    JspWriter out = pageContext.getOut();
    getServletConfig();
    Object page = this;
    response.setContentType("text/html; charset=MS950");
    request.setCharacterEncoding("ms950");
    try {
      out.write(_jsp_string0, 0, _jsp_string0.length);
      // This repeats the encoding set at the top of the method; both calls come before the first
      // getParameter, so the parameters decode as MS950.
      request.setCharacterEncoding("MS950");

      String poll_id = request.getParameter("Pollid");
      // Choice carries the column number (1 to 5) chosen on the voting form, not the text of the
      // choice.
      String choice = request.getParameter("Choice");

      Connection con = null;
      PreparedStatement stmt=null;
      String pollDriver = "com.mysql.jdbc.Driver";
      String connStr = "jdbc:mysql://localhost:3306/poll"+
                       "?user=root&password="+System.getProperty("mysql.password")+
                       "&useUnicode=true&characterEncoding=MS950";

      // With no radio button selected, nothing is inserted, but the redirect to the results page
      // still happens.
      if (choice != null){
          try{
            Class.forName(pollDriver);
            con = DriverManager.getConnection(connStr);
            // The three placeholders are filled in the table's column order: poll id, choice and
            // client address.
            String sql = "INSERT INTO pollresults VALUES(?,?,?)";
            stmt=con.prepareStatement(sql);
            // getRemoteAddr gives the address of the direct peer, so every client behind the same
            // proxy records the same value.
            String chk_user = request.getRemoteAddr();

            stmt.setString(1, poll_id);
            stmt.setString(2, choice);
            stmt.setString(3, chk_user);
            stmt.executeUpdate();

            stmt.close();
            con.close();
          } catch (SQLException sqle)
          {
            out.print(sqle );
            // Returning skips the redirect, so the error text reaches the browser. The finally
            // blocks still close the connection and free the page context.
            return;
          } finally { try { if (con != null) con.close(); } catch (SQLException e) {} }
      }
       // sendRedirect needs a response that is not yet committed. At this point only the short
       // header chunk sits in the page's 8192-character output buffer.
       response.sendRedirect("viewpoll.jsp?Pollid=" + poll_id);
      // This is written after the redirect and becomes part of the redirect response body.
      out.write(_jsp_string1, 0, _jsp_string1.length);

    } catch (Throwable e) {
      pageContext.handlePageException(e);
    } finally {
      QJspFactory.freePageContext(pageContext);
    }
  }



  private java.util.ArrayList _caucho_depends
    = new java.util.ArrayList();

  public java.util.ArrayList _caucho_getDependList()
  {
    return _caucho_depends;
  }

  public void _caucho_addDepend(PersistentDependency depend)
  {
    super._caucho_addDepend(depend);
    _caucho_depends.add(depend);
  }

  /**
   * Reports the page as stale after destroy, when the runtime version id differs from the
   * compiled-in value, or when any dependency reports a change.
   */
  public boolean _caucho_isModified()
  {
    if (_caucho_isDead)
      return true;

    if (com.caucho.util.CauchoSystem.getVersionId() != -1589519462977561320L)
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
    Path resinHome = CauchoSystem.getResinHome();

    MergePath mergePath = new MergePath();
    mergePath.addMergePath(appDir);
    mergePath.addMergePath(resinHome);
    mergePath.addClassPath(((DynamicClassLoader) getClass().getClassLoader()).getResourcePathSpecificFirst());
    _caucho_line_map = new LineMap("_savepoll__jsp.java", "foo");
    // The generated body as a whole maps to one contiguous line range of savepoll.jsp.
    _caucho_line_map.add("/poll/mysql/savepoll.jsp", 4, 30);
    Depend depend;
    // Registers savepoll.jsp with its digest, so an edit to the page causes a reload.
    depend = new Depend(appDir.lookup("poll/mysql/savepoll.jsp"), "DthzJ95NFOoPYQzVzL0Lwg==", false);
    _caucho_depends.add(depend);
  }

  private static final char []_jsp_string0;
  private static final char []_jsp_string1;
  static {
    _jsp_string0 = "<!-- JSP\u00b5{\u00a6\u00a1\u00a1Gsavepoll.jsp -->\r\n\r\n".toCharArray();
    _jsp_string1 = "\r\n\r\n".toCharArray();
  }
}
