/*
 * Renders a paged list of the books table as an HTML page, four rows per page, where each row is a
 * form that posts the book's id, title and price plus a quantity to savecart.jsp. _jspService
 * reads the Page parameter and opens a scrollable read-only result set over every row. It counts
 * the rows, jumps to the first row of the requested page with absolute positioning, and writes
 * rows by interleaving the static char arrays with escaped field values. Previous/next links and a
 * page counter follow the table. init registers the source file as a dependency, and
 * _caucho_isModified checks that list along with the destroyed flag.
 */
package _jsp._shop._mysql;

import com.caucho.java.LineMap;
import com.caucho.jsp.JavaPage;
import com.caucho.jsp.PageContextImpl;
import com.caucho.jsp.QJspFactory;
import com.caucho.loader.DynamicClassLoader;
import com.caucho.make.Dependency;
import com.caucho.make.PersistentDependency;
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

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;

public class _shop__jsp extends JavaPage
{
    /**
     * Set by destroy; once true, _caucho_isModified reports the page as modified whatever its
     * dependencies say.
     */
    private boolean _caucho_isDead;
    private LineMap _caucho_line_map;
    /**
     * Replaces the five HTML-significant characters with entities so database values can sit in
     * element text and in double-quoted attribute values; other characters pass through, and null
     * gives null. For example Tom & "Jerry" becomes Tom &amp; &quot;Jerry&quot;.
     */
    private static String escapeHtml(String s)
    {
        if (s == null)
            return null;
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
    /**
     * Rebuilds the string byte by byte: chars below 256 are narrowed to one byte, and each char at
     * 256 or above is encoded with the platform default charset, keeping its first two bytes. The
     * bytes are then decoded with the default charset. Null or empty input returns null, not an
     * empty string.
     */
    String toUnicode(String str)
    {
	byte[] b;
	if (str == null || str.length() == 0)
	{
	    return null; 
	}
	// Each loop step writes one or two bytes, so twice the char count bounds the buffer, and only
	// the first j bytes are decoded.
	b = new byte[str.length() * 2];
 	int i = 0, j = 0;
	// charAt(i)大於255(1個字元)就取出來，轉成byte(兩個byte)塞進b，否則直接放進b
	while (i < str.length())
	{
	    if (str.charAt(i) >= 256)
	    {
	        char ch = str.charAt(i++);
	        byte[] charBytes = (""+ch).getBytes();
	        b[j++] = charBytes[0];
 	        b[j++] = charBytes[1]; 
	    }
	    else
	        b[j++] = (byte)str.charAt(i++);
	}
	return new String(b,0,j);
    }   
    public void _jspService(HttpServletRequest request,
                            HttpServletResponse response)
	throws IOException, ServletException
    {
        // getSession(true) creates a session if none exists; the page context allocated here is
        // released in the finally at the end of the method.
        HttpSession session = request.getSession(true);
        com.caucho.server.webapp.Application _caucho_app = _caucho_getApplication();
        PageContextImpl pageContext = null;
        pageContext = QJspFactory.allocatePageContext(this,
        _caucho_app, request, response, null,
        session, 8192, true);
        JspWriter out = pageContext.getOut();
        ServletConfig config = getServletConfig();
        Object page = this;
        String sql;

        Connection con = null; 
        Statement st = null;   
        ResultSet rs = null;   
        String strDriver = "";
        String sDb = "";
	String strConn = "";
        strDriver = "com.mysql.jdbc.Driver";
        sDb = "jdbc:mysql://localhost:3306/shop";
	// The password comes from the mysql.password system property, and the driver is asked to
	// convert text with MS950, the same charset declared for the response.
	strConn = sDb + "?user=root&password="+System.getProperty("mysql.password")+"&useUnicode=true&characterEncoding=MS950";
	int Limit; // Record per page,每頁單位記錄數
	int TotalPages = 1; // Total Pages,總共有多少頁
        int Page = 1;   // 選擇的頁面(預設值是1)

        // The request encoding has to be set before the first getParameter call, which is why it
        // comes before Page is read.
        response.setContentType("text/html; charset=MS950");
        request.setCharacterEncoding("ms950");  

        // Any Throwable in the body, including a NumberFormatException from a non-numeric Page
        // parameter, goes to handlePageException.
        try {
        out.write(pageHead, 0, pageHead.length);

	// ###### 設定每頁記錄數 #######
	Limit = 4;
	// #############################

	// ###### 取得選擇的頁面 ##################
	if ( request.getParameter("Page")!=null )
	     Page = Integer.parseInt(request.getParameter("Page")); 
	// ######################################
	
        try{
            Class.forName(strDriver);           
            con = DriverManager.getConnection(strConn);
            // A scrollable cursor is needed because the code moves to the last row to count
            // records and then back with absolute().
            st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
            sql ="SELECT * FROM books";   
            rs = st.executeQuery(sql);
            // last() followed by getRow() yields the row count; with no rows getRow() returns 0.
            rs.last();
	int TotalRecords = rs.getRow(); // 取得總記錄數
        if (TotalRecords > 0){

           // ###### 計算全部有幾頁？ #############
           TotalPages = TotalRecords / Limit;
           // Ceiling division: 10 records with Limit 4 give 10/4 = 2 with remainder 2, so 3 pages.
           if ((TotalRecords % Limit) != 0)
	       TotalPages = TotalPages + 1;
           // #################################
           if (Page < 1) Page = 1;
           // Together with the line above this keeps absolute() on an existing row: Page 9 with 3
           // pages becomes 3, and Page 0 or below becomes 1. The links further down use this
           // clamped value.
           if (Page > TotalPages) Page = TotalPages;
	   
	   // ###### 移至記錄的起始列 ##################
	   rs.absolute((Page - 1) * Limit + 1);
	   // ######################################
           int rec_count = 0;
           boolean rowcolor = false;
	   String strBgColor = "";

           // The body writes the current row before advancing, so it needs absolute() to have
           // landed on a row. It stops when next() runs off the end or Limit rows are written: on
           // page 3 of 10 records, absolute(9) starts at row 9, rows 9 and 10 are written, then
           // next() returns false.
           while( true ){ 
              // Toggling alternates the two background colours, so the first row gets the second
              // colour.
              if (rowcolor == true){
                 rowcolor = false;
                 strBgColor = "#FF99CC";
              }else{
                 rowcolor = true;
                 strBgColor = "#99FFC";
              }
              rec_count = rec_count + 1;
        String b_id = rs.getString("bookid");
        String title = toUnicode(rs.getString("booktitle"));
	// getFloat returns 0 for SQL NULL, and the value is boxed into a Float.
	Float price = rs.getFloat("bookprice");
        // 第一個td—加入購物車的FORM
        out.write(rowFormOpen, 0, rowFormOpen.length);
        // The hidden BookID, BookTitle and BookPrice values are filled in this order, and each
        // following char array closes the attribute quote left open by the one before.
        out.print(escapeHtml(b_id));
        out.write(rowTitleOpen, 0, rowTitleOpen.length);
        out.print(escapeHtml(title));
        out.write(rowPriceOpen, 0, rowPriceOpen.length);
        out.print(price);
        // rowColorOpen ends the hidden inputs and opens the tr whose bgcolor is the colour chosen
        // above.
        out.write(rowColorOpen, 0, rowColorOpen.length);
        out.print(strBgColor);
        // 第二個td — 商品編號
        out.write(rowIdOpen, 0, rowIdOpen.length);
        out.print( escapeHtml(b_id) ); // 商品編號
        out.write(cellSeparator, 0, cellSeparator.length);
        // 第三個td — 商品名稱
        out.print( escapeHtml(title) ); // 商品名稱
        out.write(cellSeparator, 0, cellSeparator.length);
        // 第四個td — 商品單價
        out.print( price ); // 商品單價
        out.write(rowClose, 0, rowClose.length);
              if (( rs.next() == false ) || ( rec_count >= Limit )){
                  break;
              } //end if

	   } //end while

           // 輸出表格結束符號
           out.write(tableClose, 0, tableClose.length);
        } else {
            // On an empty table TotalPages stays 1 and Page is not clamped, so the links below use
            // the requested number as it was given.
            out.print("<hr>目前網路商店並沒有任何商品!<hr>");
        } //end if(records <> 0)
        
        // These closes run only on success; the finally below closes the connection again when an
        // SQLException skips them.
        st.close();
        con.close();

      } //end try
      catch (SQLException ex){
	  // SQL errors are printed into the page instead of propagating, so the link section below
	  // still renders.
	  out.print(ex);
      }
      finally { try { if (con != null) con.close(); } catch (SQLException e) {} }

      out.print("</table>");
      // ########################################################
      // ###### 建立上一頁、下一頁的超連結指令 ###################
      
      if (Page>1)
	  out.print("| <a href='shop.jsp?Page=" + (Page-1) + "'>上一頁</a> |");
      
      // On the last page Page equals TotalPages, so no next link appears.
      if (Page<TotalPages)
	  out.print("| <a href='shop.jsp?Page=" + (Page + 1) + "'>下一頁</a> |");

      out.print ("  (" + Page + "/" + TotalPages + ")");

      // ##################################################

        out.write(pageFoot, 0, pageFoot.length);
        } catch (Throwable e) {
            // The error goes to handlePageException and the method returns; the finally still
            // frees the page context.
            pageContext.handlePageException(e);
            return;
        } finally {
            QJspFactory.freePageContext(pageContext);
        }
    }

/**
 * Holds the dependencies that _caucho_isModified scans; init and _caucho_addDepend both append to
 * it.
 */
private ArrayList _caucho_depends = new ArrayList();

public ArrayList _caucho_getDependList()
{
  return _caucho_depends;
}

  public void _caucho_addDepend(PersistentDependency depend)
{
  // The local list also receives every dependency passed to the superclass, so _caucho_isModified
  // sees it.
  super._caucho_addDepend(depend);
  _caucho_depends.add(depend);
}

  public boolean _caucho_isModified()
  {
    if (_caucho_isDead) {
      return true;
    }
    // A different version id from CauchoSystem also counts as modified.
    if (CauchoSystem.getVersionId() != -1589519462977561320L) {
      return true;
    }
    // Scans from the last dependency to the first and returns at the first modified one.
    for (int i = _caucho_depends.size() - 1; i >= 0; i--) {
      Dependency depend = (Dependency) _caucho_depends.get(i);
      if (depend.isModified()) {
        return true;
      }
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
   * The cast below assumes the class was loaded by a DynamicClassLoader; any other loader raises a
   * ClassCastException.
   */
  public void init(LineMap map, Path appDir)
    throws ServletException
 {
   Path resinHome = CauchoSystem.getResinHome();
   MergePath mergePath = new MergePath();
   mergePath.addMergePath(appDir);
   mergePath.addMergePath(resinHome);
   ClassLoader loader = getClass().getClassLoader();
   mergePath.addClassPath(((DynamicClassLoader) loader).getResourcePathSpecificFirst());
   // maps lines of the JSP source to lines of this generated class
   _caucho_line_map = new LineMap("_shop__jsp.java", "foo");
   _caucho_line_map.add("/shop/mysql/shop.jsp", 6, 14);
   _caucho_line_map.add(35, 53);
   _caucho_line_map.add(84, 101);
   _caucho_line_map.add(88, 105);
   _caucho_line_map.add(89, 107);
   _caucho_line_map.add(90, 109);
   _caucho_line_map.add(91, 111);
   _caucho_line_map.add(92, 113);
   _caucho_line_map.add(98, 115);
   _caucho_line_map.add(100, 117);
   // Registers shop/mysql/shop.jsp as a dependency, so _caucho_isModified reports a change when
   // that file's Depend says it is modified.
   Depend _caucho_depend = new Depend(appDir.lookup("shop/mysql/shop.jsp"), "JVs+QW8gf0odXGYfuG/aIg==", false);
   _caucho_depends.add(_caucho_depend);
 }
    private static final char []rowFormOpen;
    private static final char []rowColorOpen;
    private static final char []rowTitleOpen;
    private static final char []rowClose;
    private static final char []pageHead;
    private static final char []pageFoot;
    private static final char []rowPriceOpen;
    private static final char []rowIdOpen;
    private static final char []cellSeparator;
    private static final char []tableClose;
    static {
	// Each fragment ends mid-tag or mid-attribute exactly where _jspService inserts a value, so
	// the write order in _jspService must match the markup.
	rowFormOpen = "\r\n<form action=\"savecart.jsp\" method=\"POST\">\r\n   <input type=\"HIDDEN\" name=\"BookID\" \r\n          value=\"".toCharArray();
	rowColorOpen = "\">\r\n<tr bgcolor=\"".toCharArray();
	rowTitleOpen = "\">\r\n   <input type=\"HIDDEN\" name=\"BookTitle\" \r\n          value=\"".toCharArray();
	rowClose = "</td>\r\n   <td valign=\"top\">\r\n   <input type=\"TEXT\" size=\"5\" name=\"Quantity\" value=\"1\"></td>\r\n   <td valign=\"top\"><input type=\"SUBMIT\" value=\"訂購\"></td>\r\n</tr>\r\n</form>\r\n".toCharArray();
	pageHead = "<!-- JSP\u00b5{\u00a6\u00a1\u00a1Gshop.jsp -->\r\n\r\n<html>\r\n<head><title>shop.jsp</title></head>\r\n\r\n<body bgcolor=\"#FFCC77\">\r\n<center><h2>網路商店-MySQL</h2><hr>\r\n<table border=0>\r\n<tr bgcolor=\"#CC99FF\">\r\n   <th>編號</th><th>圖書名稱</th>\r\n   <th>價格</th><th>數量</th><th>訂購</th>\r\n</tr>\r\n".toCharArray();
	pageFoot = "\r\n<hr>| <a href=\"shop.jsp\">網路商店</a>\r\n| <a href=\"shoppingcart.jsp\">檢視購物車內容</a> |\r\n</center>\r\n</body>\r\n</html>\r\n".toCharArray();
	rowPriceOpen = "\">\r\n   <input type=\"HIDDEN\" name=\"BookPrice\"\r\n          value=\"".toCharArray();
	rowIdOpen = "\">\r\n   <td>".toCharArray();
	cellSeparator = "</td>\r\n   <td>".toCharArray();
	tableClose = "\r\n</table>\r\n".toCharArray();
    }
}
