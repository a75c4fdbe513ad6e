/*
 * Back-end replacement: customers, labels and follow-up visits.
 */
package backend;

public class CustomerApi {
    static void register(BackEnd b) {
    }
}
