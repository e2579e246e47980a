/*
 * Tests the cookie cart. savecart.jsp keeps each book in cookies named after its id and redirects
 * to shoppingcart.jsp, delete.jsp drops those cookies again, and the cart shows rows, line totals
 * and the grand total. Each test uses one Browser, whose cookie store holds the cart between
 * requests.
 */
package _jsp;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ShopTest
{
  static final String SAVE = "/shop/mysql/savecart.jsp";

  @Test
  void cartListsReplacesAndDeletesBooks() throws Exception
  {
    Browser user = new Browser();
    String shop = user.get("/shop/mysql/shop.jsp");
    assertTrue(shop.contains("value=\"B001\"") && shop.contains("value=\"JSP 網頁程式設計\""), shop);
    user.post(SAVE, "BookID", "B001", "BookTitle", "JSP 網頁程式設計", "BookPrice", "550.0", "Quantity", "2");
    String cart = user.post(SAVE, "BookID", "B004", "BookTitle", "Servlet and JSP", "BookPrice", "390.0", "Quantity", "1");
    assertTrue(user.uri.getPath().endsWith("/shoppingcart.jsp"), user.uri.toString());
    // 550.0 × 2 = 1100.0, plus 390.0 × 1, gives the total 1490.0.
    assertTrue(cart.contains("<td>B001</td><td>JSP 網頁程式設計</td><td>550.0</td><td align=right>2</td><td>1100.0</td>")
               && cart.contains("<td>B004</td><td>Servlet and JSP</td><td>390.0</td><td align=right>1</td><td>390.0</td>")
               && cart.contains("NT$1490.0元"), cart);
    // Saving the same id overwrites its cookies, so B001's quantity becomes 3: 1650.0 + 390.0 =
    // 2040.0.
    cart = user.post(SAVE, "BookID", "B001", "BookTitle", "JSP 網頁程式設計", "BookPrice", "550.0", "Quantity", "3");
    assertTrue(cart.contains("<td align=right>3</td><td>1650.0</td>") && cart.contains("NT$2040.0元"), cart);
    // delete.jsp expires B004's four cookies, leaving 1650.0.
    cart = user.get("/shop/mysql/delete.jsp?Id=B004");
    assertTrue(user.uri.getPath().endsWith("/shoppingcart.jsp") && cart.contains("NT$1650.0元"), cart);
    assertFalse(cart.contains("B004"), cart);
  }

  @Test
  void booksWhoseIdsContainOneAnotherKeepTheirOwnRows() throws Exception
  {
    Browser user = new Browser();
    user.post(SAVE, "BookID", "1", "BookTitle", "One", "BookPrice", "10.0", "Quantity", "1");
    // Id 1 is a prefix of id 12, yet each book must keep its own row: 10.0 × 1 + 100.0 × 3 =
    // 310.0.
    String cart = user.post(SAVE, "BookID", "12", "BookTitle", "Twelve", "BookPrice", "100.0", "Quantity", "3");
    assertTrue(cart.contains("<td>1</td><td>One</td><td>10.0</td><td align=right>1</td><td>10.0</td>")
               && cart.contains("<td>12</td><td>Twelve</td><td>100.0</td><td align=right>3</td><td>300.0</td>")
               && cart.contains("NT$310.0元"), cart);
  }
}
