/*
 * Stand-in for JudoPay SDK's com.judopay.model.CardToken (a stored card's token for payments),
 * which no registry here serves. Holds only what CreditCard.toCardToken gives it.
 */
package com.judopay.model;

public class CardToken {

    public final String endDate;
    public final String lastFour;
    public final String token;
    public final int type;

    public CardToken(String endDate, String lastFour, String token, int type) {
        this.endDate = endDate;
        this.lastFour = lastFour;
        this.token = token;
        this.type = type;
    }
}
