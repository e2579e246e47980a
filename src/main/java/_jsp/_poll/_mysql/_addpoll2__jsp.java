/*
 * Stores a new poll and then redirects to poll.jsp. _jspService reads the poll name, question,
 * type and choices posted by the step-two form and fills a choice array. It then runs one INSERT
 * into the poll table, whose column count depends on the type. Yes_No polls get two fixed choice
 * texts, and every other type takes PollChoice1 to PollChoice5 from the request. A SQL error is
 * printed into the page instead of redirecting.
 */
package _jsp._poll._mysql;

import com.caucho.jsp.JavaPage;
import com.caucho.jsp.QJspFactory;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;

public class _addpoll2__jsp extends JavaPage
{
  /**
   * Set only by destroy and checked first by _caucho_isModified.
   */
  private boolean _caucho_isDead;

  public void _jspService(HttpServletRequest request, 
                          HttpServletResponse response)
    throws IOException, ServletException
  {
    HttpSession session = request.getSession(true);
    com.caucho.server.webapp.Application application =
      _caucho_getApplication();

    // Freed in the outer finally, so the early return after a SQL error still releases it.
    com.caucho.jsp.PageContextImpl pageContext = com.caucho.jsp.QJspFactory.allocatePageContext(this, application, request, response, null, session, 8192, true);
    JspWriter out = pageContext.getOut();
    final ServletConfig config = getServletConfig();
    final Servlet page = this;
    response.setContentType("text/html; charset=MS950");
    request.setCharacterEncoding("ms950");
    try {
      out.write(_jsp_pageHeader, 0, _jsp_pageHeader.length);
      request.setCharacterEncoding("MS950");
      /*請從request物件中取得參數*/
      String pollName = request.getParameter("PollName");
      String question = request.getParameter("PollQuestion");
      String pollCreator = request.getParameter("PollCreator");
      String pollType = request.getParameter("PollType");
      // The array has six slots with index 0 unused, so choices[i] holds choice i and lines up
      // with column choicei.
      String choices[] = new String[6];
      // Any value other than exactly Yes_No takes the five-choice branch.
      if (pollType.equals("Yes_No")) {
        choices[1] = "同意";
        choices[2] = "不同意";
      } else {
        for (int i = 1; i <= 5; i++)
          choices[i] = request.getParameter("PollChoice" + i);
      }
      /*接著透過JDBC與DB連線*/
      { Connection con = null;
        PreparedStatement stmt = null;
        String driver = "com.mysql.jdbc.Driver";
        String url ="jdbc:mysql://localhost:3306/poll?"
                  + "user=root&password="+System.getProperty("mysql.password")+"&useUnicode=true&"
                  + "characterEncoding=MS950";
        String sql = "";
        int choiceCount;
        // The type decides both the column list and how many choices are bound. Yes_No uses four
        // placeholders with choiceCount 2, and the other branch uses seven placeholders with
        // choiceCount 5.
        if (pollType.equals("Yes_No")) {
          sql = "INSERT INTO poll (pollname, pollquestion,"
              + "choice1, choice2) VALUES (?, ?, ?, ?)";
          choiceCount = 2;
        } else {
          sql = "INSERT INTO poll (pollname, pollquestion,"
              + "choice1, choice2, choice3, choice4, choice5) VALUES (?, ?, ?, ?, ?, ?, ?)";
          choiceCount = 5;
        }
        try {
          /*接著建立JDBC驅動程式物件*/
          Class.forName (driver);
          /*然後建立Connection物件*/
          con = DriverManager.getConnection(url);
          /*然後取得PreparedStatement物件並設定參數*/
          stmt = con.prepareStatement(sql);
          stmt.setString(1, pollName);
          stmt.setString(2, question);
          // Parameters 1 and 2 are the name and the question, so choice i goes to parameter i + 2.
          // With choiceCount 5 that fills parameters 3 to 7, exactly the seven placeholders.
          for (int i = 1; i <= choiceCount; i++)
            stmt.setString(i + 2, choices[i]);
          /*執行 SQL 命令*/
          stmt.executeUpdate();
          stmt.close();
          con.close();
        } catch (SQLException e) {
          /*將例外輸出到網頁*/
          out.print(e);
          // Returning skips the redirect; the finally closes any open connection, and the outer
          // finally frees the page context.
          return;
        } finally { try { if (con != null) con.close(); } catch (SQLException e) {} }
      }
      // Reached only after executeUpdate succeeds, so a redirect to poll.jsp means the row was
      // inserted.
      response.sendRedirect("poll.jsp");
      out.write(_jsp_pageFooter, 0, _jsp_pageFooter.length);
    } catch (Throwable e) {

      pageContext.handlePageException(e);
    } finally {
      QJspFactory.freePageContext(pageContext);
    }
  }

  /**
   * Holds the dependencies checked by _caucho_isModified; init adds the page file, and
   * _caucho_addDepend appends others.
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
   * or if any dependency reports a change, scanning from the last entry to the first.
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
   * poll/mysql/addpoll2.jsp under appDir.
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
      _caucho_line_map = new com.caucho.java.LineMap("_addpoll2__jsp.java", "foo");
      _caucho_line_map.add("/poll/mysql/addpoll2.jsp", 4, 30);
    }
    {
      com.caucho.vfs.Depend depend;
      depend = new com.caucho.vfs.Depend(appDir.lookup("poll/mysql/addpoll2.jsp"),
				         "iZKA3dllxS60UNYswoXjIw==", false);
      _caucho_depends.add(depend);
    }
  }
  private static final char[] _jsp_pageHeader = "<!-- JSP\u00b5{\u00a6\u00a1\u00a1Gaddpoll2.jsp -->\r\n\r\n".toCharArray();
  private static final char[] _jsp_pageFooter = "\r\n".toCharArray();
}
