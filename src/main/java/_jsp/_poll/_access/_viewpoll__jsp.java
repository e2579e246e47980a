/*
 * Shows a poll's results as an HTML table. The poll row is fetched from POLL by the Pollid
 * parameter. For each column from choice1 to choice5 that is not null, a COUNT query over
 * pollresults gives that choice's votes. The counts are summed into PollTotal before any row is
 * printed, because every row shows votes/total. Each row then prints the escaped choice text, the
 * counts, a bar whose width comes from convert2pix and a label from convert2percent, with the
 * static _caucho_text arrays supplying the HTML between these values in numbered order. Reloading
 * is handled through init, the dependency list and _caucho_isModified.
 */
package _jsp._poll._access;

import com.caucho.jsp.PageContextImpl;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;

public class _viewpoll__jsp extends com.caucho.jsp.JavaPage
{
  private boolean _caucho_isDead;

   /**
    * Called only after PollTotal holds the sum of every count, so a nonzero votes means PollTotal
    * is at least votes and the division cannot be by zero. For 1 of 3 votes it computes 33.33 and
    * cuts it to "33%", so three equal choices show 99% in total.
    */
   String convert2percent(int PollTotal, int votes){
	String percentText;
	if(votes == 0)
		percentText = "0";
	else{
		// Multiplying before dividing keeps whole percentages exact (7 of 10 gives 70, not 69);
		// the fraction is cut off at the cast.
		int percent = (int) (votes * 100.0 / PollTotal);
		percentText = String.valueOf(percent);
	}
	percentText += "%";		
        return(percentText);					
   }
   
   /**
    * Replaces the five characters that are special in HTML text and attributes, so "a<b" prints as
    * "a&lt;b"; a null input yields the text "null". Used on the question and choice text read from
    * the database.
    */
   private static String escapeHtml(String s){
	if (s == null)
		return String.valueOf(s);
	StringBuffer sb = new StringBuffer(s.length());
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

   /**
    * Multiplies before dividing so integer math keeps precision. For example, 1 of 3 gives 500*1/3
    * = 166. The result is exact only while 500 * votes fits in an int, that is, votes up to
    * 4294967.
    */
   int convert2pix(int PollTotal,int votes){
	// The zero case returns before dividing, which also covers a poll with no votes at all, where
	// PollTotal is 0.
	if(votes == 0)
	   return(0);
	else 
           // 500 -> 500 pixels
	   return(500 * votes / PollTotal);   	  
   }     


  public void _jspService(HttpServletRequest request,
                          HttpServletResponse response)
    throws java.io.IOException, ServletException
  {
    ServletConfig config = getServletConfig();
    Object page = this;
    PageContextImpl pageContext;
    HttpSession session = request.getSession(true);
    com.caucho.server.webapp.Application application = _caucho_getApplication();
    pageContext = com.caucho.jsp.QJspFactory.allocatePageContext(this, application, request, response, null, session, 8192, true);
    JspWriter out = pageContext.getOut();
    response.setContentType("text/html; charset=MS950");
    request.setCharacterEncoding("ms950");
    
    try {
      out.write(_caucho_text0, 0, _caucho_text0.length);
      
   String Pollid = request.getParameter("Pollid");
   java.sql.Connection con = null;
   java.sql.PreparedStatement stmt = null;
   java.sql.PreparedStatement stmt1 = null;
   java.sql.ResultSet rs = null;
   
   String DRIVER = "sun.jdbc.odbc.JdbcOdbcDriver" ;  // Sun's jdbc-odbc bridge
   String URL = "jdbc:odbc:poll_db" ;                          	

   try{
      Class.forName(DRIVER) ;

      con = java.sql.DriverManager.getConnection(URL) ;

      String SQLquery = "SELECT * FROM POLL WHERE pollid=?";
      stmt = con.prepareStatement(SQLquery);
      stmt.setString(1, Pollid);
      rs = stmt.executeQuery();      	              

      // Sized 6 so the choice numbers 1 to 5 can be used directly as indexes; slot 0 stays unused.
      String []Choice = new String[6];
      String []Answer = new String[6];          
      java.sql.ResultSet rs1 = null;

      int PollTotal = 0;
      // When no poll matches, the question and table are skipped and only the page footer follows.
      if (rs.next()){
         for (int i=1;i<=5;i++) {
           Choice[i] = rs.getString("choice"+i);
           Answer[i] = null;                                                                     
           if (Choice[i] != null){
              String SQLquery1 = "SELECT COUNT(pollanswer) FROM pollresults ";
              // The choice number goes into the SQL text as a literal; only the poll id is bound
              // as a parameter.
              SQLquery1 += "WHERE pollid=? AND pollanswer="+i;
              stmt1 = con.prepareStatement(SQLquery1);
              stmt1.setString(1, Pollid);
                  
              rs1 = stmt1.executeQuery();               	                             
              // COUNT returns a single row; its value is kept as text and parsed to an int when it
              // is summed and printed.
              if (rs1.next())											
                 Answer[i] = rs1.getString(1);                    
              // Closing each statement before the next iteration also closes its result set, so at
              // most one count query is open at a time.
              stmt1.close();
           }                  
         }

         //總人數
	 for (int i=1;i<=5;i++) {
            // Choices whose column is null keep a null Answer and add nothing to the total.
            if(Answer[i] != null)                      
               PollTotal += Integer.parseInt(Answer[i]);
         }   

         out.write(_caucho_text1, 0, _caucho_text1.length);
         // rs is still positioned on the poll row, so the question column can be read after the
         // count queries.
         out.print(escapeHtml(rs.getString("pollquestion")));
         out.write(_caucho_text2, 0, _caucho_text2.length);
         for (int i=1;i<=5;i++) {
            if (Choice[i] != null){
               // votes is this choice's vote count, printed as "votes/total".
               int votes = Integer.parseInt(Answer[i]);
               out.write(_caucho_text3, 0, _caucho_text3.length);
               out.print(escapeHtml(Choice[i]));
               out.write(_caucho_text4, 0, _caucho_text4.length);
               out.print(votes);
               out.write('/');
               out.print(PollTotal);
               out.write(_caucho_text5, 0, _caucho_text5.length);
               // With 2 of 5 votes, the bar is 500*2/5 = 200 pixels wide and the label reads 40%.
               out.print(convert2pix(PollTotal,votes));
               out.write(_caucho_text6, 0, _caucho_text6.length);
               out.print(convert2percent(PollTotal,votes));
               out.write(_caucho_text7, 0, _caucho_text7.length);
            }                                     	      
         }
         out.write(_caucho_text8, 0, _caucho_text8.length);
      }
      stmt.close();
      con.close() ;
   }catch (java.sql.SQLException ex) {
       // The exception text takes the place of the rest of the table; the footer below is still
       // written.
       out.print(ex);
   } finally { try { if (con != null) con.close(); } catch (java.sql.SQLException e) {} }

      // Written on success, after a SQL failure, and when no poll row exists.
      out.write(_caucho_text9, 0, _caucho_text9.length);
      
    } catch (java.lang.Throwable e) {
      pageContext.handlePageException(e);
    }
    finally {
      com.caucho.jsp.QJspFactory.freePageContext(pageContext);
    }
  }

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

  public boolean _caucho_isModified()
  {
    if (_caucho_isDead)
      return true;

    // If the runtime's version id differs from the one fixed here, the page is reloaded.
    if (com.caucho.util.CauchoSystem.getVersionId() != -1589519462977561320L)
      return true;

    // Checks each recorded dependency and stops at the first one that reports a change.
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

  private com.caucho.java.LineMap _caucho_line_map;
  
  public com.caucho.java.LineMap _caucho_getLineMap()
  {
    return _caucho_line_map;
  }
  
  public _viewpoll__jsp()
  {
  }

  public void destroy()
  {
    // After destroy, _caucho_isModified returns true at once.
    _caucho_isDead = true;
    super.destroy();
  }

  public void init(com.caucho.java.LineMap lineMap,
                   com.caucho.vfs.Path appDir)
    throws ServletException
  {
    com.caucho.vfs.Path resinHome = com.caucho.util.CauchoSystem.getResinHome();
    com.caucho.vfs.MergePath mergePath = new com.caucho.vfs.MergePath();
    mergePath.addMergePath(appDir);
    mergePath.addMergePath(resinHome);
    mergePath.addClassPath(((com.caucho.loader.DynamicClassLoader) getClass().getClassLoader()).getResourcePathSpecificFirst());
    com.caucho.vfs.Depend depend;
    // Registers viewpoll.jsp as a dependency that _caucho_isModified checks.
    depend  = new com.caucho.vfs.Depend(appDir.lookup("poll/access/viewpoll.jsp"), "T1dLHILe0YqRX+VltorCAg==", false);
    _caucho_depends.add(depend);
    _caucho_line_map = new com.caucho.java.LineMap("_viewpoll__jsp.java", "foo");
    // Each call adds a pair of line numbers to the map returned by _caucho_getLineMap.
    _caucho_line_map.add("/poll/access/viewpoll.jsp", 6, 14);
    _caucho_line_map.add(26, 47);
    _caucho_line_map.add(69, 91);
    _caucho_line_map.add(71, 93);
    _caucho_line_map.add(77, 100);
    _caucho_line_map.add(78, 102);
    _caucho_line_map.add(78, 104);
    _caucho_line_map.add(82, 106);
    _caucho_line_map.add(84, 108);
    _caucho_line_map.add(87, 110);
    _caucho_line_map.add(92, 115);
  }

  /**
   * Written before any database work, so this header appears even when a query fails.
   */
  private final static char []_caucho_text0 = "<!-- JSP\u00b5{\u00a6\u00a1\u00a1Gviewpoll.jsp -->\r\n\r\n<html>\r\n<head><title>viewpoll.jsp</title>\r\n\r\n</head>\r\n<body bgcolor=\"#FFCC77\">\r\n<center><font color=\"blue\">\r\n<h2>票選結果-Access</h2></font><hr>\r\n".toCharArray(); 
  
  private final static char []_caucho_text1 = "\r\n<big><b><font color=\"blue\">[".toCharArray(); 
  
  private final static char []_caucho_text2 = "]</font></b></big><br>\r\n<table border=\"1\">\r\n".toCharArray(); 
  
  private final static char []_caucho_text3 = "\r\n<tr><td align=left bgcolor=\"yellow\"><font color=\"green\">".toCharArray(); 
  
  private final static char []_caucho_text4 = "</font></td>\r\n   <td bgcolor=\"yellow\"><font color=\"red\">(".toCharArray(); 
  
  private final static char []_caucho_text5 = ")</font></td>\r\n   <td width=500>\r\n   <table border=1 cellspacing=0>\r\n     <tr><td bgcolor=\"#CCFF99\" align=center \r\n             width=".toCharArray(); 
  
  private final static char []_caucho_text6 = ">\r\n     <font color=\"blue\"><b>\r\n     ".toCharArray(); 
  
  private final static char []_caucho_text7 = "</td></tr>\r\n   </table></td>\r\n</tr>\r\n".toCharArray(); 
  
  private final static char []_caucho_text8 = "\r\n</table>\r\n".toCharArray(); 
  
  /**
   * Closes the page with a link back to poll.jsp.
   */
  private final static char []_caucho_text9 = "\r\n<hr>| <a href=\"poll.jsp\">回到票選</a> |\r\n</body>\r\n</html>\r\n".toCharArray(); 
  

}
