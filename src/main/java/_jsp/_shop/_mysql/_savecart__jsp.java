package _jsp._shop._mysql;

import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Page the shop's order form posts to: keeps the book in the cookies shoppingcart.jsp reads
 * (the title URL-encoded as the cart decodes it), then sends the browser to the cart.
 */
public class _savecart__jsp extends com.caucho.jsp.JavaPage
{
  public void _jspService(HttpServletRequest request,
                          HttpServletResponse response)
    throws java.io.IOException, ServletException
  {
    request.setCharacterEncoding("ms950");
    String BookID = request.getParameter("BookID");
    response.addCookie(new Cookie(BookID + ".ID", BookID));
    response.addCookie(new Cookie(BookID + "Title", URLEncoder.encode(request.getParameter("BookTitle"))));
    response.addCookie(new Cookie(BookID + "Price", request.getParameter("BookPrice")));
    response.addCookie(new Cookie(BookID + "Quantity", request.getParameter("Quantity")));
    response.sendRedirect("shoppingcart.jsp");
  }
}
