/*
 * Back-end replacement: cars, insurance orders, quotes, insurers and sales statistics.
 */
package backend;

public class InsuranceApi {
    static void register(BackEnd b) {
    }
}
