/*
 * Shows the post whose id matches the Entry parameter and, when it is top-level (reference column
 * -1), a reply link and a table of its replies. Nine fixed fragments are written in number order,
 * with the post's date, encoded email, encoded topic, poster name, topic and body printed between
 * them. The body keeps <br> tags while other markup is escaped. An unknown id prints a notice and
 * the footer and returns early.
 */
package _jsp._bbs._mysql;

public class _message__jsp extends com.caucho.jsp.JavaPage
{
  private boolean _caucho_isDead;
  private com.caucho.java.LineMap _caucho_line_map;
  // Rebuilds the string, writing each char of 256 and above as its default-charset bytes
   String toUnicode(String s) {
  // Empty or null column values come back as null.
  if(s== null || s.length() == 0) return null;
  int k;
  byte[] dBytes = new byte [s.length() * 4];
  int len = 0;
  for(k=0;k<s.length();k++) {

      if(s.charAt(k) >= 256) {

                 char c =s.charAt(k);
                 String charStr = c+"";
                 byte[] charBytes = charStr.getBytes();
                  for (int j = 0; j < charBytes.length; j++) dBytes[len++] = charBytes[j];

      }else{
            // Chars below 256 keep their value as one byte, so é (233) becomes byte 0xE9 before
            // the final decode.
            dBytes[len++] = (byte)s.charAt(k);
         }
   }

    // Decodes with the platform default charset, the same one getBytes used above.
    return new String(dBytes,0,len);
  }
  /**
   * Same five replacements as the other pages, so text can sit in either kind of quoted attribute.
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

    response.setContentType("text/html; charset=MS950");
    request.setCharacterEncoding("ms950");
    try {
      out.write(_jsp_string0, 0, _jsp_string0.length);
      //Get the entry id

   String entry = request.getParameter("Entry");
      java.sql.Connection con=null; java.sql.PreparedStatement stmt =null;
      java.sql.ResultSet rs=null;

      String driver ="com.mysql.jdbc.Driver";
     String strConn = "jdbc:mysql://localhost:3306/bbs?user=root"+
         "&password="+System.getProperty("mysql.password")+"&useUnicode=true&characterEncoding=MS950";

      try{
        //load the driver

        Class.forName(driver);
        con=java.sql.DriverManager.getConnection(strConn);
        // Entry is bound through the placeholder, so its text is never part of the SQL string.
        stmt=con.prepareStatement("SELECT * FROM BBS WHERE id=?");
        stmt.setString(1, entry);
        rs=stmt.executeQuery();
        //query the MySQL database to get the record of the entry
        //and display it
        if (!rs.next()) { out.print("<hr>找不到這篇文章!<hr>"); out.write(_jsp_string8, 0, _jsp_string8.length); return; }
           // Reached only when a row was found; the not-found path writes the footer itself
           // because returning skips the write at the end. The inner finally still closes the
           // connection and the outer one frees the page context.
           String topic = escapeHtml(toUnicode(rs.getString(6)));
           // The topic as a value in the mail and reply links' query strings.
           String topicLink = escapeHtml(java.net.URLEncoder.encode(String.valueOf(toUnicode(rs.getString(6))), "MS950"));

      // Fragments and values alternate from here: date, the Email query value, then &Topic= and
      // the encoded topic, poster name, subject and body.
      out.write(_jsp_string1, 0, _jsp_string1.length);
      out.print(rs.getDate(3));
      out.write(_jsp_string2, 0, _jsp_string2.length);
      // URL-encoded in MS950 for the query string, then escaped for the double-quoted href.
      out.print(escapeHtml(java.net.URLEncoder.encode(String.valueOf(toUnicode(rs.getString(5))), "MS950")));
      out.write(_jsp_string3, 0, _jsp_string3.length);
      out.print(topicLink);
      out.write(_jsp_string4, 0, _jsp_string4.length);
      out.print(escapeHtml(toUnicode(rs.getString(4))));
      out.write(_jsp_string5, 0, _jsp_string5.length);
      out.print(topic);
      out.write(_jsp_string6, 0, _jsp_string6.length);
      // Escaping turns <br> into &lt;br&gt; and the replace turns exactly that back, so a<br><b>x
      // becomes a<br>&lt;b&gt;x: stored line breaks render, other tags show as text.
      out.print(escapeHtml(toUnicode(rs.getString(7))).replace("&lt;br&gt;", "<br>"));
      out.write(_jsp_string7, 0, _jsp_string7.length);

          // Replies themselves get neither a reply link nor a reply list.
          if(rs.getInt(2)== -1 ){
               out.print("<a href='post.jsp?Type=reply&Id=");
               // Entry comes straight from the request, so it is escaped before going into the
               // href.
               out.print(escapeHtml(entry)+"&Topic="+topicLink+"'>回應文章</a>");

         String newQuery = "SELECT * FROM bbs WHERE reference=?";
              java.sql.PreparedStatement replyStmt = con.prepareStatement(newQuery);
              // Matches rows whose reference column holds this post's id, bound as a string like
              // the lookup above.
              replyStmt.setString(1, entry);
              // rs now holds the replies, so the post's own row can no longer be read.
              rs = replyStmt.executeQuery();
               out.print("<hr><b>回應文章</b><br>");
              out.print("<table border=1>");
              out.print("<tr><td bgcolor='green'>主旨</td>");
              out.print("<td bgcolor='green'>張貼者</td>");
              out.print("<td bgcolor='green'>日期/時間</td></tr>");

        // Each reply row links to its own message page and to email.jsp with its author's email
        // and topic.
        while(rs.next()) {
           long replyId = rs.getLong(1);
               topic =escapeHtml(toUnicode(rs.getString(6)));
               out.print("<tr><td><a href='message.jsp?Entry="+replyId);
               out.print("'>"+ topic+"</a></td>");
               out.print("<td><a href='email.jsp?Email="+escapeHtml(java.net.URLEncoder.encode(String.valueOf(toUnicode(
                       rs.getString(5))), "MS950")));
               out.print("&Topic="+escapeHtml(java.net.URLEncoder.encode(String.valueOf(toUnicode(rs.getString(6))), "MS950"))+"'>");
               out.print("<small>"+ escapeHtml(toUnicode(rs.getString(4)))+
                        "</small></a></td><td>");
               out.print(rs.getDate(3)+"</td></tr>");
             }
              out.print("</table>");

            }//if
            // The finally below closes the connection as well, which covers the paths that throw.
            stmt.close();
            con.close();
          }//end try
          catch(java.sql.SQLException e){ out.print(e);}
          finally { try { if (con != null) con.close(); } catch (java.sql.SQLException e) {} }

      // Written on the normal path and after an SQL error, whose text was printed in place of the
      // content.
      out.write(_jsp_string8, 0, _jsp_string8.length);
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

  public void _caucho_addDepend(com.caucho.make.PersistentDependency depend) {
    super._caucho_addDepend(depend);
    _caucho_depends.add(depend);
  }

  /**
   * Reports stale after destroy, on a version id different from the constant here, or when any
   * dependency in the list changed.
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
   * Builds the line map and registers message.jsp as the dependency that _caucho_isModified
   * checks.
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

    _caucho_line_map = new com.caucho.java.LineMap("_message__jsp.java", "foo");
    _caucho_line_map.add("/bbs/mysql/message.jsp", 6, 14);
    _caucho_line_map.add(31, 53);
    _caucho_line_map.add(57, 77);
    _caucho_line_map.add(60, 79);
    _caucho_line_map.add(61, 81);
    _caucho_line_map.add(62, 83);
    _caucho_line_map.add(66, 85);
    _caucho_line_map.add(70, 87);
    _caucho_line_map.add(74, 89);

    com.caucho.vfs.Depend depend;
    depend = new com.caucho.vfs.Depend(appDir.lookup("bbs/mysql/message.jsp"), "FSWx7p23zzwHy4mf5Vecrg==", false);
    _caucho_depends.add(depend);
  }

  /**
   * _jsp_string0 is the page head, _jsp_string1 through _jsp_string7 frame the post's fields in a
   * table, and _jsp_string8 is the footer with links to bbs.jsp and post.jsp.
   */
  private final static char []_jsp_string1;
  private final static char []_jsp_string8;
  private final static char []_jsp_string4;
  private final static char []_jsp_string5;
  private final static char []_jsp_string3;
  private final static char []_jsp_string7;
  private final static char []_jsp_string6;
  private final static char []_jsp_string0;
  private final static char []_jsp_string2;
  static {
    _jsp_string1 = 
"\r\n<table border=\"1\">\r\n  <tr>\r\n      <td bgcolor=\"green\">訊息張貼日期: </td>\r\n      <td>".toCharArray();
    _jsp_string8 = 
"\r\n<hr>| <a href=\"bbs.jsp\">BBS電子佈告欄</a> |\r\n| <a href=\"post.jsp?Type=new\">張貼新文章</a> | </center>\r\n</body>\r\n</html>".toCharArray();
    _jsp_string4 = 
"\">\r\n         <small>".toCharArray();
    _jsp_string5 = 
"</small></a>\r\n      </td>\r\n  </tr><tr>\r\n      <td bgcolor=\"green\">主旨 : </td>\r\n      <td>".toCharArray();
    _jsp_string3 = 
"\r\n           &Topic=".toCharArray();
    _jsp_string7 = 
"</font></small>\r\n      </td>\r\n  </tr>\r\n</table>\r\n".toCharArray();
    _jsp_string6 = 
"</td>\r\n  </tr><tr><td colspan=\"2\" bgcolor=\"green\">訊息內容: </td></tr>\r\n  <tr>\r\n      <td colspan=\"2\">\r\n      <small><font color=\"#FF99CC\">".toCharArray();
    _jsp_string0 = 
"<!-- JSP\u00b5{\u00a6\u00a1\u00a1Gmessage.jsp -->\r\n\r\n<html>\r\n<head><title>message.jsp</title></head>\r\n\r\n<body bgcolor=\"#009999\" text=\"white\"\r\n      link=\"#FFFF00\" vlink=\"#FFFF00\">\r\n<center><h2>顯示BBS文章的內容-MySQL</h2><hr>\r\n".toCharArray();
    _jsp_string2 = 
"</td>\r\n  </tr><tr>\r\n      <td bgcolor=\"green\">張貼人: </td>\r\n      <td><a href=\"email.jsp?Email=".toCharArray();
  }
}
