/*
 * Back-end replacement: profile data, provinces and cities, banks, bank cards, withdrawals, bills, team and red packets.
 */
package backend;

public class MoneyApi {
    static void register(BackEnd b) {
    }
}
