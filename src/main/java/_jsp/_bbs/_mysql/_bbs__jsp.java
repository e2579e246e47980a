/*
 * Renders one page of top-level bulletin-board posts from the MySQL bbs table, each followed by
 * its replies. _jspService writes the header fragment, counts the rows whose reference is -1,
 * clamps the requested page and prints up to five of them. For each of those rows a second query
 * lists the rows whose reference equals its id. Text columns pass through toUnicode and then
 * escapeHtml before printing, and the remaining methods give _caucho_isModified the dependencies
 * it checks.
 */
package _jsp._bbs._mysql;

public class _bbs__jsp extends com.caucho.jsp.JavaPage
{
  private boolean _caucho_isDead;
  private com.caucho.java.LineMap _caucho_line_map;
  // Rebuilds the string, writing each char of 256 and above as its default-charset bytes
   String toUnicode(String s) {

  // Null and empty input both yield null; escapeHtml passes that null on, and String.valueOf turns
  // it into the text "null" before URL encoding.
  if(s== null || s.length() == 0) return null;
  int k;
  // Four bytes per char is the most the usual default charsets (UTF-8, Big5, GB18030) write.
  byte[] dBytes = new byte [s.length() * 4];
  int len = 0;
  for(k=0;k<s.length();k++) {
      if(s.charAt(k) >= 256) {
                 char c =s.charAt(k);
                 String charStr = c+"";
                 // All of the char's bytes are kept, as many as the default charset writes.
                 byte[] charBytes = charStr.getBytes();
                  for (int j = 0; j < charBytes.length; j++) dBytes[len++] = charBytes[j];
      }else{
            // The cast keeps the low eight bits, which for chars below 256 is the char value
            // itself, so "ab" becomes bytes 0x61 0x62 and decodes back to "ab".
            dBytes[len++] = (byte)s.charAt(k);
         }
   }
    return new String(dBytes,0,len);
  }
  /**
   * Replaces the five HTML-significant characters so database text can sit in element content or
   * in attributes quoted with ' or "; a<b&c becomes a&lt;b&amp;c, and null stays null.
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
  public void _jspService(javax.servlet.http.HttpServletRequest request,
                          javax.servlet.http.HttpServletResponse response)
    throws java.io.IOException, javax.servlet.ServletException
  {
    javax.servlet.http.HttpSession session = request.getSession(true);
    com.caucho.server.webapp.Application application = _caucho_getApplication();
    com.caucho.jsp.PageContextImpl pageContext =
      com.caucho.jsp.QJspFactory.allocatePageContext(this, application,
                                                     request, response,
                                                     null,
                                                     session, 8192, true);
    javax.servlet.jsp.JspWriter out = pageContext.getOut();
    getServletConfig();
    Object page = this;

    // MS950 here matches the characterEncoding in the connection URL and the charset given to
    // URLEncoder below.
    response.setContentType("text/html; charset=MS950");
    // The request encoding must be set before the first parameter is read below, or it has no
    // effect on the parameters.
    request.setCharacterEncoding("ms950");
    try {
      out.write(_jsp_string0, 0, _jsp_string0.length);
      int pageNo = 1; int pageSize = 5; int pageCount =1;
      if(request.getParameter("Page") != null){
         // A non-numeric Page makes parseInt throw NumberFormatException, which skips the SQL
         // handler and reaches handlePageException.
         pageNo = java.lang.Integer.parseInt(request.getParameter("Page"));
      }
      java.sql.Connection con=null; java.sql.Statement stmt =null;
      java.sql.ResultSet rs =null;
      java.sql.ResultSet rs2=null;
      String driver ="com.mysql.jdbc.Driver";
      // System.getProperty returns null for an unset property, and the concatenation then puts the
      // text null into the URL.
      String strConn = "jdbc:mysql://localhost:3306/bbs?user=root"+
          "&password="+System.getProperty("mysql.password")+"&useUnicode=true&characterEncoding=MS950";
      try{
        Class.forName(driver);
        con=java.sql.DriverManager.getConnection(strConn);
        // A scrollable result set is required because last() and absolute() below throw
        // SQLException on a forward-only one.
        stmt=con.createStatement(java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE,
            java.sql.ResultSet.CONCUR_READ_ONLY);
        rs=stmt.executeQuery(
            "SELECT * FROM bbs WHERE reference=-1");
        rs.last();
        // After last(), getRow() is the row count; it is 0 for an empty result because there is no
        // current row.
        int recs = rs.getRow();
        if(recs>0) {
          // Ceiling division: 12 rows give 12/5 = 2, and the remainder of 2 adds one, so pageCount
          // is 3.
          pageCount = recs/pageSize;
          if(recs%pageSize != 0) pageCount++;
          // With pageCount 3, Page=7 becomes 3 and Page=0 becomes 1; with no rows this is skipped,
          // so pageNo keeps the requested value.
          pageNo = Math.max(1, Math.min(pageNo, pageCount));
          // Page 3 starts at row (3-1)*5+1 = 11, so a 12-row board shows rows 11 and 12 there.
          rs.absolute((pageNo-1)*pageSize+1);
          int i=0;
          // A do-while is used because absolute() has already placed the cursor on a row. The loop
          // ends after pageSize rows or at the last row.
          do {
               long entry = rs.getLong(1);
               String topic = escapeHtml(toUnicode(rs.getString(6)));


           out.print("</tr><td><a href='message.jsp?Entry=" +entry+"'>");
           out.print(topic+"</a></td>");
           // Email and topic are URL-encoded in MS950 for the query string, then escaped because
           // the href is single-quoted.
           out.print("<td><a href='email.jsp?Email="+escapeHtml(java.net.URLEncoder.encode(String.valueOf(toUnicode(
               rs.getString(5))), "MS950")));
           out.print("&Topic="+escapeHtml(java.net.URLEncoder.encode(String.valueOf(toUnicode(rs.getString(6))), "MS950"))+"'>");
           out.print("<small>"+ escapeHtml(toUnicode(rs.getString(4)))+
               "</small></a></td><td>");
           out.print(rs.getDate(3)+"</td>");
           i++;
           String sqlstr2 ="SELECT * FROM BBS WHERE reference="+
                  entry;
           rs2 = con.createStatement().executeQuery(sqlstr2);
           out.print("<td><small><font color='white'>"+
               "回應文章清單</font></small><br>");
           while(rs2.next()){
             topic =escapeHtml(toUnicode(rs2.getString(6)));
             out.print("<small><a href='message.jsp?Entry=");
             out.print(rs2.getLong(1)+
                 "'>"+ topic+"</a>");
             out.print("( <a href='email.jsp?Email="+escapeHtml(java.net.URLEncoder.encode(String.valueOf(toUnicode(
                 rs2.getString(5))), "MS950")));
             out.print("&Topic="+escapeHtml(java.net.URLEncoder.encode(String.valueOf(toUnicode(rs2.getString(6))), "MS950"))+"'>");
             out.print("<small>"+escapeHtml(toUnicode(rs2.getString(4)))+
                 "</small></a>"+") - ");
             out.print( rs2.getDate(3)+ "</small><br>");
           }
           // Closing the statement also closes rs2, and this happens once per entry, before the
           // next entry's reply query.
           rs2.getStatement().close();
           out.print("</td></tr>");
          } while(rs.next() && i < pageSize);
        }
        else out.print("<hr>目前BBS電子佈告欄並沒"+
                   "有任何文章!<hr>");
        stmt.close();
        con.close();
      }
      catch(java.sql.SQLException e) {
        // The SQL error text is printed where the rows would be, and the table close and page
        // links below are still written.
        out.print(e);}
      finally { try { if (con != null) con.close(); } catch (java.sql.SQLException e) {} }
      out.print("</table>");
      // The previous link appears only past page 1 and the next link only before the last page, so
      // page 2 of 3 shows both.
      if( pageNo >1 )
         out.print("| <a href='bbs.jsp?Page="+
             (pageNo-1)+"'>上一頁</a> |");
      if (pageNo <pageCount)
         out.print("| <a href='bbs.jsp?Page="+(pageNo+
             1)+"'>下一頁</a> |");
      out.print("  ("+pageNo+"/"+pageCount+")");

      out.write(_jsp_string1, 0, _jsp_string1.length);
    } catch (Throwable e) {
      pageContext.handlePageException(e);
    } finally {
      com.caucho.jsp.QJspFactory.freePageContext(pageContext);
    }
  }

   private java.util.ArrayList _caucho_depends
    = new java.util.ArrayList();

  public java.util.ArrayList _caucho_getDependList() {
    return _caucho_depends;
  }

  /**
   * Records the dependency with the superclass and in the local list that _caucho_isModified
   * scans.
   */
  public void _caucho_addDepend(com.caucho.make.PersistentDependency depend) {
    super._caucho_addDepend(depend);
    _caucho_depends.add(depend);
  }

  /**
   * Reports stale when the page was destroyed, when the runtime's version id differs from the
   * constant here, or when any registered dependency changed, scanning from the last entry back.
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

  /**
   * Builds the source line map and registers bbs.jsp as a dependency in the list
   * _caucho_isModified checks.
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

    _caucho_line_map = new com.caucho.java.LineMap("_bbs__jsp.java", "foo");
    _caucho_line_map.add("/bbs/mysql/bbs.jsp", 6, 14);
    _caucho_line_map.add(36, 53);

    com.caucho.vfs.Depend depend;
    depend = new com.caucho.vfs.Depend(appDir.lookup("bbs/mysql/bbs.jsp"), "HlufbOuzZLUQguzwjrK0ow==", false);
    _caucho_depends.add(depend);
  }

  /**
   * _jsp_string0 is the header through the table's heading row (subject, poster, date/time,
   * replies); _jsp_string1 is the footer with links to this board and to post.jsp.
   */
  private final static char []_jsp_string1;
  private final static char []_jsp_string0;
  static {
    _jsp_string1 = 
"\r\n<hr>\r\n| <a href=\"bbs.jsp\">BBS電子佈告欄</a> |\r\n| <a href=\"post.jsp?Type=new\">張貼新文章</a> |\r\n</center>\r\n</body>\r\n</html>".toCharArray();
    _jsp_string0 = 
"<!-- JSP\u00b5{\u00a6\u00a1\u00a1Gbbs.jsp -->\r\n\r\n<html>\r\n<head><title>bbs.jsp</title></head>\r\n\r\n<body bgcolor=\"#009999\" text=\"white\"\r\n      link=\"#FFFF00\" vlink=\"#FFFF00\">\r\n<center>\r\n<h2>BBS電子佈告欄-MySQL</h2><hr>\r\n<table border=\"1\">\r\n  <tr bgcolor=\"green\" text=\"blue\">\r\n     <th>主旨</th><th>張貼者</th><th>日期/時間</th><th>回應文章</th>\r\n  </tr>\r\n".toCharArray();
  }
}
