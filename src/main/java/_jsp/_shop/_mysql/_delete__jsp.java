package _jsp._shop._mysql;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Page the cart's delete links lead to: drops the cookies savecart.jsp keeps for the book
 * Id, then sends the browser back to the cart.
 */
public class _delete__jsp extends com.caucho.jsp.JavaPage
{
  public void _jspService(HttpServletRequest request,
                          HttpServletResponse response)
    throws java.io.IOException, ServletException
  {
    String Id = request.getParameter("Id");
    for (String name : new String[] { ".ID", "Title", "Price", "Quantity" }) {
      Cookie cookie = new Cookie(Id + name, "");
      cookie.setMaxAge(0);
      response.addCookie(cookie);
    }
    response.sendRedirect("shoppingcart.jsp");
  }
}
