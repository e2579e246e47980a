/*
 * Renders the shopping cart entirely from request cookies: each cookie whose name contains ".ID"
 * gives a book id, and cookies named that id plus Title, Price or Quantity supply the rest of its
 * row. _jspService prints one row per such id, with a link to delete.jsp, the unit price, the
 * quantity and a subtotal, while summing a grand total that is printed in a final row. init
 * registers the source file as a dependency, and _caucho_isModified checks it.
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
import java.net.URLDecoder;
import java.util.ArrayList;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;

public class _shoppingcart__jsp extends JavaPage
{
    private boolean _caucho_isDead;
    private LineMap _caucho_line_map;
    /**
     * Applied here to cookie values, which come from the client, before they go into the delete
     * link's single-quoted href and into cell text.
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
    public void _jspService(HttpServletRequest request,
                            HttpServletResponse response)
	throws IOException, ServletException
    {
        HttpSession session = request.getSession(true);
        com.caucho.server.webapp.Application _caucho_app = _caucho_getApplication();
        PageContextImpl pageContext = null;
        pageContext = QJspFactory.allocatePageContext(this,
        _caucho_app, request, response, null,
        session, 8192, true);
        JspWriter out = pageContext.getOut();
        ServletConfig config = getServletConfig();
        Object page = this;
        response.setContentType("text/html; charset=MS950");
        request.setCharacterEncoding("ms950");
        // Any Throwable, such as a NumberFormatException from a malformed Price or Quantity
        // cookie, goes to handlePageException.
        try {
	// ##################################################
	// 顯示使用者的購物車內容
	// ##################################################
        out.write(pageHead, 0, pageHead.length);

	// Declaration of variables
	boolean rowcolor = false;
	String title = "";
	float price = 0;
	int qty = 1;
	float Total = 0;
	String BookID;
	Cookie[] cookies =request.getCookies();
	// With no cookies the loops run zero times and only the total row appears, showing 0.0.
	if (cookies == null) cookies = new Cookie[0];

	// scan all cookie list
        for (int i=0;i<cookies.length;i=i+1){
          Cookie cookie =cookies[i];
	  // check all cookie stored "BookID" only.
	  if (cookie.getName().indexOf(".ID") != -1){
            // The value of a cookie whose name contains ".ID" is the book id that prefixes its
            // companion cookie names: for value 12, the cookies 12Title, 12Price and 12Quantity
            // are looked for.
            BookID = cookie.getValue();
            // Resetting per book keeps a missing Title, Price or Quantity cookie from inheriting
            // the previous book's value; quantity defaults to 1.
            title = ""; price = 0; qty = 1;
              // Scans every cookie for each book; if a companion name appears twice, the later
              // cookie overwrites the earlier value.
              for (int j=0;j<cookies.length;j=j+1){
                 Cookie cookie2  = cookies[j] ;
                 String name =cookie2.getName() ;
                 String value=cookie2.getValue();
		 // 資料型態是字串(string)
                 if ( ((name.indexOf(BookID )) != -1)) {
                        // The contains test only narrows the set; the equals checks pick the exact
                        // names. The one-argument URLDecoder.decode uses the platform default
                        // charset.
                        if (name.equals(BookID + "Title")) {
                            // 這個cookie放的是圖書名稱，解碼,還原中文化亂數碼
                            title = URLDecoder.decode(value);
                        }
                        if (name.equals(BookID + "Price")) {
                            // 這個cookie放的是圖書單價(型態是string)將它轉成float
                            price = Float.parseFloat(value); 
			}

			if (name.equals(BookID + "Quantity")){
	   		      // parseInt and parseFloat throw on malformed cookie text, which ends the page
	   		      // through the outer catch.
	   		      qty = Integer.parseInt(value);
	   		}
		   } // end if
	       } // end for j

	       // Alternate row background color via "rowcolor" var
	       String strBgColor = "";
	       // Alternates row colours, so the first row gets the second colour.
	       if (rowcolor == true){
		       rowcolor = false;
		       strBgColor = "#FF99CC";
	       }else{
		       rowcolor = true;
		       strBgColor = "#99FFC";
	       }

	       out.print("<tr bgcolor='" + strBgColor + "'><td>");
	       // 畫出資料列
	       out.print("<a href='delete.jsp?Id="+escapeHtml(BookID) + "'>刪除</a></td>");
	       out.print("<td>" + escapeHtml(BookID) + "</td>" );
	       out.print("<td>" + escapeHtml(title) + "</td>" );
	       out.print("<td>" + price + "</td>" );
 	       out.print("<td align=right>" + qty + "</td>" );
	       // For a price of 120.0 and qty 3 the subtotal printed is 360.0, and the same product is
	       // added to Total.
	       out.print("<td>" + price*qty + "</td></tr>");

	      // 訂購總金額=總金額+單價x訂購量
	      Total = price * qty + Total;
	      } // end if 
	  } // end for i

          // A zero total picks the plain row, which also happens when every price or quantity is
          // zero, not only for an empty cart.
          if (Total != 0){
 	     out.print("<tr bgcolor=##FFCCFF><td colspan=6 align=right>");
	   } else {
 	     out.print("<tr><td colspan=6 align=right>");
	   }
	  out.print("<font color=yellow>訂購總金額 = NT$" + Total + "元</font></td></tr>") ;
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
 * Holds the dependencies that _caucho_isModified scans.
 */
private ArrayList _caucho_depends = new ArrayList();

public ArrayList _caucho_getDependList()
{
  return _caucho_depends;
}

  public void _caucho_addDepend(PersistentDependency depend)
{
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
   * The cast below assumes a DynamicClassLoader loaded the class; any other loader raises a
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
   _caucho_line_map = new LineMap("_shoppingcart__jsp.java", "foo");
   _caucho_line_map.add("/shop/mysql/shoppingcart.jsp", 12, 29);
   // Registers shop/mysql/shoppingcart.jsp, so _caucho_isModified reports a change when that
   // file's Depend says it is modified.
   Depend _caucho_depend = new Depend(appDir.lookup("shop/mysql/shoppingcart.jsp"), "u4rtZg3qtoAUepmsnuIr4g==", false);
   _caucho_depends.add(_caucho_depend);
 }
    static {
	// pageFoot also closes the table that pageHead opens, with the item rows and the total row
	// written in between.
	pageFoot = "\r\n</table>\r\n<hr> | <a href=\"shop.jsp\">網路商店</a>\r\n| <a href=\"shoppingcart.jsp\">檢視購物車內容</a> |\r\n</center>\r\n</body>\r\n</html>".toCharArray();
	pageHead = "<!-- JSP\u00b5{\u00a6\u00a1\u00a1Gshoppingcart.jsp -->\r\n\r\n<html>\r\n<head><title>shoppingcart.jsp</title></head>\r\n<body bgcolor=\"#FFCC77\">\r\n<center><h2>選購的商品-MySQL</h2><hr>\r\n<table border=0>\r\n<tr bgcolor=\"#CC99FF\">\r\n   <th>---</th><th>商品編號</th><th>商品名稱</th>\r\n   <th>訂價</th><th>訂購數量</th><th>小計</th>\r\n</tr>\r\n".toCharArray();
    }
    /**
     * These fields are declared after the static block; Java allows this because the block only
     * assigns them by simple name.
     */
    private static final char []pageFoot;
    private static final char []pageHead;
}
