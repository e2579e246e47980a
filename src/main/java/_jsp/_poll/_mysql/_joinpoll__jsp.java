/*
 * Renders the voting form for one poll. _jspService reads the Pollid parameter and looks up the
 * matching POLL row over JDBC. It writes the question and one radio button per non-empty choice
 * column, inside a form that posts to savepoll.jsp with the poll id in a hidden field. Database
 * text passes through toUnicode and then escapeHtml before it is printed between the static HTML
 * chunks built in the static initializer. init fills the line map and the dependency list, and
 * _caucho_isModified reads that list together with the _caucho_isDead flag that destroy sets.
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;

public class _joinpoll__jsp extends JavaPage
{
  private boolean _caucho_isDead;

  private LineMap _caucho_line_map;

  /**
   * Re-encodes a string through the platform default charset. A char below 256 contributes its low
   * byte, and a char of 256 or more contributes the first two bytes of its default-charset
   * encoding, so the buffer never needs more than twice the length. The bytes are then decoded
   * with the default charset again. For example, "A" becomes byte 0x41 and decodes back to "A"
   * under an ASCII-compatible default. Null or empty input returns null, which is how empty choice
   * columns end up skipped.
   */
  String toUnicode(String inData) {
    if (inData == null || inData.length() == 0) {
      return null;
    }
    byte[] tmpData = new byte[inData.length() * 2];
    int counter = 0;
    for (int i=0;i<inData.length();i++) {
      if (inData.charAt(i) >= 256) {
        char chinese = inData.charAt(i);
        byte[] chDoubleData = (""+chinese).getBytes();
        tmpData[counter++] = chDoubleData[0];
        tmpData[counter++] = chDoubleData[1];
      }
      else {
        tmpData[counter++] = (byte)inData.charAt(i);
      }
    }
    return new String(tmpData, 0, counter);
  }

  /**
   * Replaces the five HTML-special characters with entities, one character at a time. An existing
   * entity is escaped again, so "&lt;" becomes "&amp;lt;". Null returns null, and out.print then
   * writes the text "null".
   */
  private static String escapeHtml(String s) {
    if (s == null) {
      return null;
    }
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
    // The request encoding is set before the first getParameter call, because the servlet
    // container ignores it once parameters have been parsed. This makes Pollid decode as MS950,
    // matching the response charset.
    response.setContentType("text/html; charset=MS950");
    request.setCharacterEncoding("ms950");
    try {
      out.write(_jsp_string0, 0, _jsp_string0.length);
      String poll_id = request.getParameter("Pollid");
      Connection con = null;
      ResultSet rs=null;
      PreparedStatement stmt=null;
      String pollDriver = "com.mysql.jdbc.Driver";

      // The password comes from the mysql.password system property. If that property is unset,
      // string concatenation inserts the literal "null". characterEncoding=MS950 matches the page
      // charset.
      String connStr = "jdbc:mysql://localhost:3306/poll"+
                       "?user=root&password="+System.getProperty("mysql.password")+
                       "&useUnicode=true&characterEncoding=MS950";
      try{
        Class.forName(pollDriver);
        con = DriverManager.getConnection(connStr);
        // The id is bound as a parameter rather than concatenated. rs.next() is called only once,
        // so only the first matching row is shown.
        stmt=con.prepareStatement("SELECT * FROM "+
                               "POLL"+" WHERE pollid=?");
        stmt.setString(1, poll_id);
        rs=stmt.executeQuery();
        // The array has six slots so that indices 1 to 5 line up with the column names choice1 to
        // choice5; slot 0 stays unused.
        String choice[] = new String[6];

        if (rs.next())
        {
          out.write(_jsp_string1, 0, _jsp_string1.length);
          // Column 3 of SELECT * is read by position, so a change in the POLL table's column order
          // changes what is shown as the question.
          out.print(escapeHtml(toUnicode(rs.getString(3))));
          out.write(_jsp_string2, 0, _jsp_string2.length);
          out.print( escapeHtml(poll_id));
          out.write(_jsp_string3, 0, _jsp_string3.length);

          for (int i=1;i<=5;i++ )
          {
             choice[i] = rs.getString("choice"+i);
             choice[i] = toUnicode(choice[i]);

             // toUnicode turns both SQL NULL and empty text into null, so either kind of missing
             // choice produces no table row.
             if (choice[i] != null){
               out.write(_jsp_string4, 0, _jsp_string4.length);
               out.print(escapeHtml(choice[i]));
               out.write(_jsp_string5, 0, _jsp_string5.length);
               // The radio value is the column number i, not the choice text, so savepoll.jsp
               // receives a digit from 1 to 5.
               out.print(i);
               out.write(_jsp_string6, 0, _jsp_string6.length);
              }
          }
          out.write(_jsp_string7, 0, _jsp_string7.length);

        }
        stmt.close();
        con.close();

      }catch (SQLException sqle)
      {
        // On a database error, the exception text is printed into the page and rendering continues
        // on to the footer.
        out.print(sqle );
      } finally { try { if (con != null) con.close(); } catch (SQLException e) {} }
      out.write(_jsp_string8, 0, _jsp_string8.length);

    } catch (Throwable e) {
      // Any failure outside the SQL block goes to the page context's error handling, and the
      // finally block always returns the page context to the factory.
      pageContext.handlePageException(e);
    } finally {
      QJspFactory.freePageContext(pageContext);
    }
  }



  /**
   * Holds the source file and any added dependencies; _caucho_isModified scans this list.
   */
  private java.util.ArrayList _caucho_depends
    = new java.util.ArrayList();

  public java.util.ArrayList _caucho_getDependList()
  {
    return _caucho_depends;
  }

  /**
   * Registers the dependency with the superclass and also records it locally, so the modification
   * check covers it.
   */
  public void _caucho_addDepend(PersistentDependency depend)
  {
    super._caucho_addDepend(depend);
    _caucho_depends.add(depend);
  }

  /**
   * Reports the page as stale once it has been destroyed, when the runtime's version id differs
   * from the id compiled in here, or when any dependency has changed. The scan runs from the end
   * of the list and stops at the first changed dependency.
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
    // Setting the flag before delegating makes every later _caucho_isModified call return true.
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
    // Maps ranges of lines in the generated file back to lines of joinpoll.jsp, so that errors can
    // point at the JSP source.
    _caucho_line_map = new LineMap("_joinpoll__jsp.java", "foo");
    _caucho_line_map.add("/poll/mysql/joinpoll.jsp", 6, 14);
    _caucho_line_map.add(31, 53);
    _caucho_line_map.add(70, 92);
    _caucho_line_map.add(77, 97);
    Depend depend;
    // Ties this class to the JSP file through the given digest string, so an edit to the page
    // marks the class as modified.
    depend = new Depend(appDir.lookup("poll/mysql/joinpoll.jsp"), "D13H1EponapmcE3UGRp5hg==", false);
    _caucho_depends.add(depend);
  }

  /**
   * Static HTML is kept as char arrays, so each request writes it directly without converting
   * strings.
   */
  private static final char []_jsp_string2;
  private static final char []_jsp_string0;
  private static final char []_jsp_string6;
  private static final char []_jsp_string4;
  private static final char []_jsp_string5;
  private static final char []_jsp_string3;
  private static final char []_jsp_string8;
  private static final char []_jsp_string7;
  private static final char []_jsp_string1;
  static {
    _jsp_string2 = "</font>]</big>\r\n<form method=\"POST\" action=\"savepoll.jsp\">\r\n<input type=\"HIDDEN\" name=\"Pollid\" value=\"".toCharArray();
    _jsp_string0 = "<!-- JSP\u00b5{\u00a6\u00a1\u00a1Gjoinpoll.jsp -->\r\n\r\n<html>\r\n<head><title>joinpoll.jsp</title></head>\r\n\r\n<body bgcolor=\"#FFCC77\">\r\n<center>\r\n<h2><font color=\"blue\">\u53c3\u52a0\u6295\u7968-MySQL</font></h2><hr>\r\n".toCharArray();
    _jsp_string6 = "\">\r\n    </td></tr>\r\n".toCharArray();
    _jsp_string4 = "\r\n<tr><td valign=top width=80% bgcolor=\"yellow\">\r\n    <font color=\"green\">".toCharArray();
    _jsp_string5 = "</font></td>\r\n    <td valign=top width=20%>\r\n    <input type=\"RADIO\" name=\"Choice\" value=\"".toCharArray();
    _jsp_string3 = "\">\r\n<table border=\"1\">\r\n".toCharArray();
    _jsp_string8 = "\r\n<hr>| <a href=\"poll.jsp\">\u56de\u5230\u7968\u9078</a> | </center>\r\n</body>\r\n</html>\r\n".toCharArray();
    _jsp_string7 = "\r\n</table>\r\n<input type=\"SUBMIT\" value=\"\u9001\u51fa\u6295\u7968\">\r\n</form>\r\n".toCharArray();
    _jsp_string1 = "\r\n<big><font color=\"red\">\u6295\u7968\u554f\u984c: </font>\r\n[<font color=\"blue\">".toCharArray();
  }
}
