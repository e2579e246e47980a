/*
 * Final step of creating a poll. It reads the name, question and type posted from addpoll1.jsp and
 * collects the choice texts. It then inserts one row into the poll table of the ODBC data source
 * poll_db and redirects the browser to poll.jsp. A Yes_No poll stores two fixed choice labels,
 * while any other type stores the five PollChoice fields. On a database error the exception text
 * is printed instead of redirecting.
 */
package _jsp._poll._access;

import com.caucho.jsp.JavaPage;
import com.caucho.make.Dependency;
import com.caucho.make.PersistentDependency;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;

public class _addpoll2__jsp extends JavaPage
{
  private boolean _caucho_isDead;
  private com.caucho.java.LineMap _caucho_line_map;
  /**
   * All output goes through the pooled page context, which the outer finally frees; a Throwable
   * goes to handlePageException.
   */
  public void _jspService(HttpServletRequest request,
                          HttpServletResponse response)
    throws java.io.IOException, ServletException
  {
    HttpSession session = request.getSession(true);
    com.caucho.server.webapp.Application application = _caucho_getApplication();

    final com.caucho.jsp.PageContextImpl pageContext =
      com.caucho.jsp.QJspFactory.allocatePageContext(this, application, request,
                                                     response, null, session,
                                                     8192, true);

    JspWriter out = pageContext.getOut();
    final ServletConfig config = getServletConfig();
    final Servlet page = this;


    response.setContentType("text/html; charset=MS950");
    request.setCharacterEncoding("ms950");

    try {
      out.write(htmlHead, 0, htmlHead.length);

     String pollName = request.getParameter("PollName");
     String pollQuestion = request.getParameter("PollQuestion");
     String pollCreator = request.getParameter("PollCreator");
     String pollType = request.getParameter("PollType");
     // Slot 0 is unused so that index i matches both the PollChoice i parameter and the choice i
     // column; for Yes_No only slots 1 and 2 are set.
     String pollChoice[] = new String[6];
     if ( pollType.equals("Yes_No") )
     {
        pollChoice[1] = "同意";
        pollChoice[2] = "不同意";
     }
     else
     {
        // Each slot gets whatever getParameter returned, an empty string for a blank field or null
        // for one that was not sent.
        for (int i = 1; i <= 5; i++)
           pollChoice[i] = request.getParameter("PollChoice" + i);
     }

    Connection connection = null;
    PreparedStatement statement = null;
    String classForName = "sun.jdbc.odbc.JdbcOdbcDriver";
    String dbURL = "jdbc:odbc:poll_db";
    String sql = "";
    // The column list follows the type: Yes_No fills choice1 and choice2, and any other type fills
    // choice1 to choice5, giving 4 or 7 placeholders.
    if ( pollType.equals("Yes_No") )
       sql = "INSERT INTO poll (pollname, pollquestion,"
              + "choice1, choice2)"
              + " VALUES (?,?,?,?)";
    else
       sql = "INSERT INTO poll (pollname, pollquestion,"
              + "choice1, choice2, choice3, choice4, choice5)"
              + " VALUES (?,?,?,?,?,?,?)";
      // The INSERT text is printed to the page before it runs, so it stays visible if the insert
      // fails.
      out.print( sql + "<br>");
    try 
    {
       Class.forName(classForName);
       connection = DriverManager.getConnection(dbURL);
       statement = connection.prepareStatement(sql);
       statement.setString(1, pollName);
       statement.setString(2, pollQuestion);
       // Placeholders 1 and 2 hold name and question, so choice i goes to placeholder i + 2; for a
       // MultiChoice poll choice 5 binds placeholder 7, the last one.
       int choiceCount = pollType.equals("Yes_No") ? 2 : 5;
       for (int i = 1; i <= choiceCount; i++)
          statement.setString(i + 2, pollChoice[i]);
       statement.executeUpdate();
       statement.close();
       connection.close();
    }
    catch (SQLException ex) 
    {
       out.print(ex);
       // Returning skips the redirect, leaving the printed SQL and the exception text as the page.
       return;
    }
    finally { try { if (connection != null) connection.close(); } catch (SQLException e) {} }

       // The redirect is reached only after the insert succeeded and the connection was closed.
       response.sendRedirect("poll.jsp");

      out.write(htmlTail, 0, htmlTail.length);
    }
    catch (Throwable e) {
      pageContext.handlePageException(e);
    }
    finally {
      com.caucho.jsp.QJspFactory.freePageContext(pageContext);
    }
  }

  private ArrayList _caucho_depends = new ArrayList();

  public ArrayList _caucho_getDependList()
  {
    return _caucho_depends;
  }

  @Override
  public void _caucho_addDepend(PersistentDependency depend)
  {
    super._caucho_addDepend(depend);
    _caucho_depends.add(depend);
  }

  /**
   * Stale after destroy, when the server version id differs from the fixed constant, or when any
   * dependency changed, checked newest first.
   */
  public boolean _caucho_isModified()
  {
    if (_caucho_isDead)
      return true;

    if (com.caucho.util.CauchoSystem.getVersionId() != -1589519462977561320L)
      return true;

    
    for (int i = _caucho_depends.size() - 1; i >= 0; i--) {
      Dependency depend;
      depend = (Dependency) _caucho_depends.get(i);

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

  @Override
  public void destroy()
  {
    _caucho_isDead = true;
    super.destroy();
  }

  /**
   * Records the line mapping for addpoll2.jsp and adds that source file to the dependency list
   * that _caucho_isModified scans.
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
    
    _caucho_line_map = new com.caucho.java.LineMap("_addpoll2__jsp.java", "foo");
    _caucho_line_map.add("/poll/access/addpoll2.jsp", 4, 30);
    com.caucho.vfs.Path sourcePath = appDir.lookup("poll/access/addpoll2.jsp");
    com.caucho.vfs.Depend depend = new com.caucho.vfs.Depend(sourcePath, "uCNFtuZ8+NgDH2865flbCQ==", false);
    _caucho_depends.add(depend);
  }

  private final static char []htmlHead =
"<!-- JSP\u00b5{\u00a6\u00a1\u00a1Gaddpoll2.jsp -->\r\n\r\n".toCharArray();
  private final static char []htmlTail =
"\r\n".toCharArray();
}
