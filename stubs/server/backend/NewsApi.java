/*
 * Back-end replacement: news, strategy, notices, shares and QR pages (the home tab and its pages).
 */
package backend;

public class NewsApi {
    static void register(BackEnd b) {
    }
}
