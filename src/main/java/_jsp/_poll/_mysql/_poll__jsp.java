/*
 * Lists every poll as a table row with alternating background colours. _jspService selects all
 * rows of poll and writes each title next to two links carrying the poll id: one to joinpoll.jsp
 * for voting and one to viewpoll.jsp for results. The footer links to addpoll.jsp. Titles pass
 * through toUnicode and then escapeHtml before they are printed between static HTML chunks. init,
 * the dependency list, destroy and _caucho_isModified work together to decide when the page must
 * be reloaded.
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;

public class _poll__jsp extends JavaPage
{
  private boolean _caucho_isDead;

  private LineMap _caucho_line_map;

  /**
   * Same default-charset round trip as the voting page's toUnicode. Chars below 256 keep their low
   * byte and wider chars take two bytes from getBytes(). Null or empty input yields null.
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
   * Escapes &, <, >, " and ' one character at a time, so "a<b" becomes "a&lt;b". Null input yields
   * null.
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
    // Both encodings are set before any parameter is read; this page reads no parameters but keeps
    // the same MS950 setup as the other poll pages.
    response.setContentType("text/html; charset=MS950");
    request.setCharacterEncoding("ms950");
    try {
      out.write(_jsp_string0, 0, _jsp_string0.length);

      Connection con = null;
      ResultSet rs=null;
      Statement stmt=null;
      String pollDriver = "com.mysql.jdbc.Driver";
      String connStr = "jdbc:mysql://localhost:3306/poll"+
                       "?user=root&password="+System.getProperty("mysql.password")+
                       "&useUnicode=true&characterEncoding=MS950";
      try{
        Class.forName(pollDriver);
        con = DriverManager.getConnection(connStr);
        stmt=con.createStatement();
        // There are no parameters, so a plain Statement is used. Without ORDER BY, the row order
        // is whatever the database returns.
        rs=stmt.executeQuery("SELECT * FROM poll");

        // alternates the row background colour
        int toggle=0;
	while (rs.next())
	{
	  String bgcolor;
	  // toggle starts at 0, so the rows alternate starting with the else branch: row 1 gets
	  // "#99FFC", row 2 gets "#FF99CC" and row 3 gets "#99FFC" again.
	  if (toggle != 0) {
             toggle=0;
             bgcolor="#FF99CC";
          }
          else {
            toggle=1;
            bgcolor="#99FFC";
          }

            // Column 1 is read as the poll id and column 2 as the title, both by position in
            // SELECT *.
            String poll_id = rs.getString(1); 
          out.write(_jsp_string1, 0, _jsp_string1.length);
          out.print(bgcolor);
          out.write(_jsp_string2, 0, _jsp_string2.length);
          out.print(escapeHtml(toUnicode(rs.getString(2))));
          out.write(_jsp_string3, 0, _jsp_string3.length);
          // The id is written into the joinpoll.jsp and viewpoll.jsp links of the same row.
          out.print( poll_id);
          out.write(_jsp_string4, 0, _jsp_string4.length);
          out.print(poll_id);
          out.write(_jsp_string5, 0, _jsp_string5.length);
        }
        stmt.close();
        con.close();
      }catch (SQLException sqle)
      {
        // A database error is printed inline, and rendering continues so that the table and page
        // footer still close.
        out.print(sqle );
      } finally { try { if (con != null) con.close(); } catch (SQLException e) {} }
      out.write(_jsp_string6, 0, _jsp_string6.length);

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
   * Returns true after destroy, when the runtime version id differs from the compiled-in one, or
   * when any registered dependency reports a change.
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
    // Maps generated line ranges back to lines of poll.jsp so that errors can point at the JSP
    // source.
    _caucho_line_map = new LineMap("_poll__jsp.java", "foo");
    _caucho_line_map.add("/poll/mysql/poll.jsp", 6, 14);
    _caucho_line_map.add(36, 53);
    _caucho_line_map.add(66, 84);
    _caucho_line_map.add(67, 86);
    _caucho_line_map.add(68, 88);
    _caucho_line_map.add(69, 90);
    _caucho_line_map.add(71, 92);
    Depend depend;
    // Registers poll.jsp with its digest, so an edit to the page marks this class as modified.
    depend = new Depend(appDir.lookup("poll/mysql/poll.jsp"), "LspshjpNiLhnw+AOl12DmQ==", false);
    _caucho_depends.add(depend);
  }

  private static final char []_jsp_string2;
  private static final char []_jsp_string0;
  private static final char []_jsp_string6;
  private static final char []_jsp_string4;
  private static final char []_jsp_string5;
  private static final char []_jsp_string3;
  private static final char []_jsp_string1;
  static {
    _jsp_string2 = "\">\r\n   <td width=\"300\"><font color=\"blue\">".toCharArray();
    _jsp_string0 = "<!-- JSP\u00b5{\u00a6\u00a1\u00a1Gpoll.jsp -->\r\n\r\n<html>\r\n<head><title>poll.jsp</title></head>\r\n\r\n<body bgcolor=\"#FFCC77\">\r\n<center><font color=\"blue\">\r\n<h2>Poll\u6295\u7968\u7cfb\u7d71-MySQL</h2></font>\r\n<hr><br>\r\n<table border=\"1\">\r\n<tr bgcolor=\"#CC99FF\">\r\n  <th>\u7968\u9078\u4e3b\u984c</th><th>\u6295\u7968</th><th>\u7d50\u679c</th>\r\n</tr>\r\n".toCharArray();
    _jsp_string6 = "\r\n</table><br>\r\n<hr>| <a href=\"addpoll.jsp\">\u65b0\u589e\u7968\u9078\u4e3b\u984c</a> | </center>\r\n</body>\r\n</html>\r\n".toCharArray();
    _jsp_string4 = "'>\u6295\u7968</a></td>\r\n   <td><a href='viewpoll.jsp?Pollid=".toCharArray();
    _jsp_string5 = "'>\u7d50\u679c</a></td>\r\n</tr>\r\n".toCharArray();
    _jsp_string3 = "</font></td>\r\n   <td><a href='joinpoll.jsp?Pollid=".toCharArray();
    _jsp_string1 = "\r\n<tr bgcolor=\"".toCharArray();
  }
}
