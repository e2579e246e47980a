/*
 * Checks that shop.jsp lists four books a page, counted by their BookID fields. Page 1 must have a
 * next link, and page 2 a previous link, with the fifth book B005 present and B001 absent.
 */
package _jsp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MysqlShopTest
{
  @Test
  void listShowsFourBooksAPageWithPagingLinks() throws Exception
  {
    Browser browser = new Browser();
    String first = browser.get("/shop/mysql/shop.jsp");
    assertEquals(4, first.split("name=\"BookID\"").length - 1);
    assertTrue(first.contains("JSP 網頁程式設計"), first);
    assertTrue(first.contains("<a href='shop.jsp?Page=2'>下一頁</a>") && !first.contains("上一頁"), first);
    String second = browser.get("/shop/mysql/shop.jsp?Page=2");
    assertTrue(second.contains("<a href='shop.jsp?Page=1'>上一頁</a>") && second.contains("B005") && !second.contains("B001"),
               second);
  }
}
