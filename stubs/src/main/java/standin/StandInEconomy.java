/*
 * Stand-in economy: an in-memory account per player name, registered by the stand-in server as
 * the Vault economy provider. New accounts open with STARTING_BALANCE, as a server's economy
 * plug-in gives new players a starting balance.
 */
package standin;

import java.util.HashMap;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;

public class StandInEconomy implements Economy {

    public static final double STARTING_BALANCE = 100;

    private final Map<String, Double> balances = new HashMap<String, Double>();

    public double getBalance(String playerName) {
        Double balance = balances.get(playerName);
        return balance == null ? STARTING_BALANCE : balance;
    }

    public void setBalance(String playerName, double balance) {
        balances.put(playerName, balance);
    }

    @Override
    public EconomyResponse withdrawPlayer(String playerName, double amount) {
        double balance = getBalance(playerName);
        if (amount < 0) {
            return new EconomyResponse(0, balance, ResponseType.FAILURE, "Cannot withdraw a negative amount");
        }
        if (balance < amount) {
            return new EconomyResponse(0, balance, ResponseType.FAILURE,
                    "Insufficient funds: " + format(amount) + " needed, " + format(balance) + " held");
        }
        setBalance(playerName, balance - amount);
        return new EconomyResponse(amount, balance - amount, ResponseType.SUCCESS, null);
    }

    @Override
    public String format(double amount) {
        return String.format("$%.2f", amount);
    }
}
