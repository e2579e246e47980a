/*
 * Second step of creating a poll. It checks that the poll name and creator from the first step are
 * filled in and that no row in the ODBC poll_db Poll table already uses that name. If either check
 * fails, it redirects back to addpoll.jsp with the typed values and an error message. When both
 * pass, it writes a form that carries type, name and creator forward as hidden fields and asks for
 * the question. For the MultiChoice type it adds five option fields, and the form posts everything
 * to addpoll2.jsp.
 */
package _jsp._poll._access;

import com.caucho.jsp.JavaPage;
import com.caucho.make.Dependency;
import com.caucho.make.PersistentDependency;

import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;

public class _addpoll1__jsp extends JavaPage
{
  private boolean _caucho_isDead;
  private com.caucho.java.LineMap _caucho_line_map;
  /**
   * Output is built from fixed markup pieces interleaved with escaped request values; the pooled
   * page context is freed in the outer finally, and any Throwable goes to handlePageException.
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

     String pollType = request.getParameter("PollType");
     String pollName = request.getParameter("PollName");
     String pollCreator = request.getParameter("PollCreator");
     // Missing parameters become empty strings, so the length test below treats them like blank
     // input and URLEncoder receives a string instead of null.
     if (pollName == null) pollName = "";
     if (pollCreator == null) pollCreator = "";
     if ( (pollName.length() == 0) || (pollCreator.length() == 0) )
     {
        // The one-argument URLEncoder.encode uses the platform default charset. The typed values
        // are sent back so addpoll.jsp can refill its fields, for example a blank creator with
        // name Lunch gives addpoll.jsp?PollName=Lunch&PollCreator=&ErrorMessage=....
        String sMsg = URLEncoder.encode("錯誤! 請輸入票選名稱和建立者");
        String sEncodePollName = URLEncoder.encode(pollName);
        String sEncodeCreator = URLEncoder.encode(pollCreator);
        String sSend = "addpoll.jsp?PollName=" + sEncodePollName + "&" +
                         "PollCreator=" + sEncodeCreator + "&" +
                         "ErrorMessage=" + sMsg;
        response.sendRedirect(sSend);
        // Returning here still runs the outer finally, which frees the page context.
        return;
     }

    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet resultSet;
    String classForName = "sun.jdbc.odbc.JdbcOdbcDriver";
    String dbURL = "jdbc:odbc:poll_db";
    try 
    {
       Class.forName(classForName);
       connection = DriverManager.getConnection(dbURL);
       // 檢查是否有儲存相同名稱的票選
       String SQLcommand = "SELECT PollID FROM Poll "
                 + "WHERE PollName=?"; // SQL 指令
       statement = connection.prepareStatement(SQLcommand);
       statement.setString(1, pollName);
       resultSet = statement.executeQuery();
       // Any row with the same PollName means the name is taken; only existence matters, so the
       // PollID value is never read.
       if ( resultSet.next() )
       {
          String sMsg = URLEncoder.encode("錯誤! 票選名稱重複");
          String sEncodePollName = URLEncoder.encode(pollName);
          String sEncodeCreator = URLEncoder.encode(pollCreator);
          String sSend = "addpoll.jsp?PollName=" + sEncodePollName + "&" +
                          "PollCreator=" + sEncodeCreator + "&" +
                          "ErrorMessage=" + sMsg;
           response.sendRedirect(sSend);
           // This return runs the inner finally, so the connection is closed even though the close
           // calls below are skipped.
           return;
       }
       statement.close();
       connection.close();
    }
    catch (SQLException ex) 
    {
       // On a database error the exception text is printed and the page stops, so neither the form
       // nor htmlTail is written.
       out.print(ex);
       return;
    }
    finally { try { if (connection != null) connection.close(); } catch (SQLException e) {} }

      // Each value is escaped because it lands inside a double-quoted value attribute, where a raw
      // quote would end the attribute early.
      out.write(htmlPart1, 0, htmlPart1.length);
      out.print( escapeHtml(pollType) );
      out.write(htmlPart2, 0, htmlPart2.length);
      out.print( escapeHtml(pollName) );
      out.write(htmlPart3, 0, htmlPart3.length);
      out.print( escapeHtml(pollCreator) );
      out.write(htmlPart4, 0, htmlPart4.length);
     // Any type other than MultiChoice, including Yes_No, is labelled as an agree/disagree poll
     // and gets no option rows.
     if ( pollType.equals("MultiChoice") )
        out.print(" [多重選擇的選項]至多五個選項");
     else
        out.print(" [同意/不同意票選]");
      out.write(htmlPart5, 0, htmlPart5.length);
     if ( pollType.equals("MultiChoice") )  // 多重選擇的選項
     {
        // The inputs are named PollChoice1 to PollChoice5 because addpoll2.jsp reads exactly those
        // names in a loop over the same range.
        for (int i = 1; i <= 5; i++)
        {
           out.print("<tr><td width=25% >");
           out.print("選項 ("+i+")</td><td>");
           out.print("<input type='TEXT' size='30' name='PollChoice"+i+"'></td></tr>");
        }
     }
      out.write(htmlTail, 0, htmlTail.length);
    }
    catch (Throwable e) {
      pageContext.handlePageException(e);
    }
    finally {
      com.caucho.jsp.QJspFactory.freePageContext(pageContext);
    }
  }

  /**
   * Replaces & < > " ' with entities; null returns null, and a value such as Tom's "poll" becomes
   * Tom&#39;s &quot;poll&quot;.
   */
  private static String escapeHtml(String s)
  {
    if (s == null)
      return null;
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

  /**
   * Dependencies scanned by _caucho_isModified; init adds the JSP source and _caucho_addDepend
   * adds the rest.
   */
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
   * dependency reports a change, scanning from the newest entry and stopping at the first change.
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
   * Records the line mappings for addpoll1.jsp, starting with the file's first span and followed
   * by single-line pairs, then adds the JSP source as a dependency.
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
    
    _caucho_line_map = new com.caucho.java.LineMap("_addpoll1__jsp.java", "foo");
    _caucho_line_map.add("/poll/access/addpoll1.jsp", 6, 30);
    _caucho_line_map.add(59, 76);
    _caucho_line_map.add(60, 78);
    _caucho_line_map.add(61, 80);
    _caucho_line_map.add(63, 82);
    _caucho_line_map.add(77, 89);
    com.caucho.vfs.Path sourcePath = appDir.lookup("poll/access/addpoll1.jsp");
    com.caucho.vfs.Depend depend = new com.caucho.vfs.Depend(sourcePath, "cRhCShTqFtRJmv8W8D+Xtg==", false);
    _caucho_depends.add(depend);
  }

  /**
   * The arrays are declared out of order; _jspService writes them as head, part1 to part5, then
   * tail. This piece ends the label row and adds the PollQuestion textarea, and the MultiChoice
   * option rows are printed right after it.
   */
  private final static char []htmlPart5 =
"\r\n      </td>\r\n   </tr><tr>\r\n     <td width=\"25%\">請輸入票選問題</td>\r\n     <td>\r\n        <textarea name=\"PollQuestion\" cols=\"30\" rows=\"2\">\r\n        </textarea>\r\n     </td>\r\n   </tr>\r\n".toCharArray();
  /**
   * Opens the table and the form posting to addpoll2.jsp, then stops inside the value attribute of
   * the hidden PollType input, so the value printed next fills that attribute.
   */
  private final static char []htmlPart1 =
"\r\n<center>\r\n<br><br>\r\n<table border=\"2\" cellspacing=\"0\" cellpadding=\"0\">\r\n   <tr><td align=\"center\" colspan=\"2\" bgcolor=\"#476895\">\r\n       <font color=\"#F0F0F0\"><b>建立票選問題-步驟二(Access)</b><font>\r\n       </td>\r\n   </tr><tr>\r\n      <form method=\"POST\" action=\"addpoll2.jsp\">\r\n      <input type=\"HIDDEN\" name=\"PollType\" value=\"".toCharArray();
  /**
   * Closes the table and adds the submit button that sends the hidden fields, the question and any
   * options to addpoll2.jsp.
   */
  private final static char []htmlTail =
"\r\n</table>\r\n<table width=\"400\"><tr>\r\n  <td colspan=\"2\" align=\"right\">\r\n    <input type=\"SUBMIT\" value=\"完成票選\">\r\n  </td></tr>\r\n</table>\r\n</center>\r\n</body>\r\n</html>\r\n\r\n".toCharArray();
  /**
   * Closes the PollCreator attribute and opens the cell that receives the poll type label.
   */
  private final static char []htmlPart4 =
"\">\r\n      <td colspan=\"2\" align=\"center\">\r\n".toCharArray();
  /**
   * Closes the PollName attribute and opens the PollCreator one, following the same
   * quote-then-open pattern as htmlPart2.
   */
  private final static char []htmlPart3 =
"\">\r\n      <input type=\"HIDDEN\" name=\"PollCreator\" value=\"".toCharArray();
  private final static char []htmlPart2 =
"\">\r\n      <input type=\"HIDDEN\" name=\"PollName\" value=\"".toCharArray();
  private final static char []htmlHead =
"<!-- JSP\u00b5{\u00a6\u00a1\u00a1Gaddpoll1.jsp -->\r\n\r\n<head><title>addpoll1.jsp</title></head>\r\n<body bgcolor=\"#FFCC77\" text=\"blue\">\r\n".toCharArray();
}
