/*
 * Holds a payment card that is stored in the credit_cards table through CreditCardDao, mapped to
 * JSON through Gson annotations, and passed between Android components as a Parcel. writeToParcel
 * and CREATOR must read and write the same fields in the same order, starting with the base
 * entity's part. Only fields marked @DatabaseField reach the table; secureCode, save, postcode and
 * billingAddress live only in JSON and parcels. toCardToken turns a stored card into a judopay
 * CardToken built from the expiry, the last four digits, the token and a numeric type code.
 */
package com.valmelia.booking.lib.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.judopay.model.CardToken;
import com.valmelia.booking.lib.store.database.CreditCardDao;
import com.valmelia.booking.lib.utils.ApplicationClock;
import com.valmelia.booking.lib.utils.Utilities;
import com.valmelia.booking.lib.utils.json.CustomJsonRule;

import io.card.payment.CardType;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

@DatabaseTable(daoClass = CreditCardDao.class, tableName = "credit_cards")
public class CreditCard extends AbstractStorableEntity implements Parcelable, Cloneable {

    /**
     * usageCode stays UNDEFINED until setUseAsDefault is called; after that it is only ever
     * USE_AS_DEFAULT or DO_NOT_USE_AS_DEFAULT.
     */
    public static final int UNDEFINED = -1;
    public static final int USE_AS_DEFAULT = 1;
    public static final int DO_NOT_USE_AS_DEFAULT = 2;

    public static final Parcelable.Creator<CreditCard> CREATOR = new Parcelable.Creator<CreditCard>() {

        @Override
        public CreditCard createFromParcel(Parcel in) {
            CreditCard creditCard = new CreditCard();
            // The base entity's fields are read first because writeToParcel calls
            // super.writeToParcel before writing the card fields.
            creditCard.readFromParcel(in);

            creditCard.number = in.readString();
            // -1 is written for a missing type
            int typeOrdinal = in.readInt();
            // Ordinals only round-trip while CreditCardType keeps its declaration order on both
            // ends; an ordinal at or beyond values().length throws.
            creditCard.type = typeOrdinal < 0 ? null : CreditCardType.values()[typeOrdinal];
            creditCard.secureCode = in.readString();
            creditCard.holderName = in.readString();
            long expirationDate = in.readLong();
            // 0 stands for a null date, so a date at epoch millisecond 0 comes back as null.
            creditCard.expirationDate = (expirationDate == 0) ? null : new Date(expirationDate);
            creditCard.save = in.readInt() == 1;
            creditCard.usageCode = in.readInt();
            creditCard.postcode = in.readString();
            creditCard.billingAddress = in.readString();
            creditCard.defaultAccountCreditCard = in.readInt() == 1;
            creditCard.cardToken = in.readString();
            creditCard.consumerReference = in.readString();

            return creditCard;
        }

        @Override
        public CreditCard[] newArray(int size) {
            return new CreditCard[size];
        }
    };

    @SerializedName("number")
    @DatabaseField(columnName = "card_number")
    private String number;

    @SerializedName("secureCode")
    private String secureCode;

    @SerializedName("name")
    @DatabaseField(columnName = "card_holder")
    private String holderName;

    @DatabaseField(columnName = "card_type")
    @CustomJsonRule
    private CreditCardType type;

    @DatabaseField(columnName = "card_exp_date")
    @CustomJsonRule
    private Date expirationDate;

    @SerializedName("save")
    private boolean save;

    @SerializedName("postcode")
    private String postcode;

    @SerializedName("billingAddress")
    private String billingAddress;

    @DatabaseField(columnName = "card_usage_code")
    @CustomJsonRule
    public int usageCode = UNDEFINED;

    @DatabaseField(columnName = "card_default_account_card")
    @CustomJsonRule
    private boolean defaultAccountCreditCard = false;

    /**
     * The token is read from JSON under "token" and also persisted in its own column.
     */
    @SerializedName("token")
    @CustomJsonRule(read = true)
    @DatabaseField(columnName = "card_token")
    private String cardToken;

    @CustomJsonRule(read = true)
    @DatabaseField(columnName = "card_consumer_reference")
    private String consumerReference;

    public CreditCard() {
    }

    /**
     * Strings and the type are shared by reference. The expiry gets a fresh Date, and a null
     * source expiry becomes the clock's current time, so the copy always has a date.
     */
    public CreditCard(CreditCard creditCard) {
        super(creditCard);
        number = creditCard.number;
        type = creditCard.type;
        secureCode = creditCard.secureCode;
        holderName = creditCard.holderName;
        postcode = creditCard.postcode;
        usageCode = creditCard.usageCode;
        expirationDate = new Date(creditCard.expirationDate == null ?
                ApplicationClock.getInstance().getTime() :
                creditCard.expirationDate.getTime());
        save = creditCard.save;
        billingAddress = creditCard.billingAddress;
        defaultAccountCreditCard = creditCard.defaultAccountCreditCard;
        cardToken = creditCard.cardToken;
        consumerReference = creditCard.consumerReference;
    }

    /**
     * Two nulls are equal through the identity check. Besides save and secureCode, the postcode,
     * usage code, token, consumer reference and default flag also don't affect the result.
     */
    public static boolean isSameCreditCards(CreditCard cc1,
                                            CreditCard cc2) {
        if (cc1 == cc2) return true;
        if (cc1 == null || cc2 == null) return false;

        if (!Utilities.safeEquals(cc1.getRemoteId(), cc2.getRemoteId())) return false;

        // save flag and security code are not compared
        if (!Utilities.safeEquals(cc1.expirationDate, cc2.expirationDate)) return false;
        if (!Utilities.safeEquals(cc1.holderName, cc2.holderName)) return false;
        if (!Utilities.safeEquals(cc1.number, cc2.number)) return false;
        if (!Utilities.safeEquals(cc1.type, cc2.type)) return false;
        if (!Utilities.safeEquals(cc1.billingAddress, cc2.billingAddress)) return false;

        return true;
    }

    @NonNull
    public static CreditCardType fromCardIOType(CardType cardIOType) {
        // Switching on a null type throws NullPointerException. Only three card.io types map to
        // named values: VISA becomes VISA_DELTA, and every other type becomes UNKNOWN.
        switch (cardIOType) {
            case VISA:
                return CreditCardType.VISA_DELTA;
            case MASTERCARD:
                return CreditCardType.MASTERCARD;
            case AMEX:
                return CreditCardType.AMEX;
            default:
                return CreditCardType.UNKNOWN;
        }
    }

    @NonNull
    public static CreditCardType fromCardNumber(String cardNumber) {
        // card.io detects the brand from the number, and fromCardIOType then narrows the result to
        // VISA_DELTA, MASTERCARD, AMEX or UNKNOWN.
        return fromCardIOType(CardType.fromCardNumber(cardNumber));
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getSecureCode() {
        return secureCode;
    }

    public void setSecureCode(String secureCode) {
        this.secureCode = secureCode;
    }

    public String getHolderName() {
        return holderName;
    }

    public void setHolderName(String holderName) {
        this.holderName = holderName;
    }

    public CreditCardType getType() {
        return type;
    }

    public void setType(CreditCardType type) {
        this.type = type;
    }

    public void setType(CardType type) {
        setType(fromCardIOType(type));
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public boolean isSave() {
        return save;
    }

    public void setSave(boolean save) {
        this.save = save;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getBillingAddress() {
        return billingAddress;
    }

    public void setBillingAddress(String billingAddress) {
        this.billingAddress = billingAddress;
    }

    public boolean isUseAsDefault() {
        return usageCode == USE_AS_DEFAULT;
    }

    public void setUseAsDefault(boolean useAsDefault) {
        // Passing false stores DO_NOT_USE_AS_DEFAULT rather than going back to UNDEFINED.
        usageCode = (useAsDefault) ? USE_AS_DEFAULT : DO_NOT_USE_AS_DEFAULT;
    }

    /**
     * @return value of card specific field which identifies credit card "usage code"
     */
    public int getUsageCode() {
        return usageCode;
    }

    public String getConsumerReference() {
        return consumerReference;
    }

    public void setConsumerReference(String consumerReference) {
        this.consumerReference = consumerReference;
    }

    public String getCardToken() {
        return cardToken;
    }

    public void setCardToken(String cardToken) {
        this.cardToken = cardToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(number);
        // -1 marks a null type and matches the negative check in CREATOR.
        dest.writeInt(type == null ? -1 : type.ordinal());
        dest.writeString(secureCode);
        dest.writeString(holderName);
        // A null expiry is written as 0L, which CREATOR turns back into null.
        dest.writeLong(expirationDate != null ? expirationDate.getTime() : 0L);
        dest.writeInt(save ? 1 : 0);
        dest.writeInt(usageCode);
        dest.writeString(postcode);
        dest.writeString(billingAddress);
        dest.writeInt(defaultAccountCreditCard ? 1 : 0);
        dest.writeString(cardToken);
        dest.writeString(consumerReference);
    }

    public CardToken toCardToken() {
        // Produces a two-digit month followed by a two-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat("MMyy");

        return new CardToken(
                sdf.format(expirationDate),
                StringUtils.right(number, 4),
                getCardToken(),
                getJudoPayType()
        );
    }

    private int getJudoPayType() {
        // Switching on a null type throws NullPointerException. UNKNOWN and any type not listed
        // both give 0.
        switch (type) {
            case VISA_DELTA: {
                return 1;
            }
            case MASTERCARD: {
                return 2;
            }
            case AMEX: {
                return 8;
            }
            case DISCOVER: {
                return 14;
            }
            case JCB: {
                return 9;
            }
            case SWITCH_SOLO: {
                return 4;
            }
            case DINERS_CLUB: {
                return 17;
            }
            case UNKNOWN: {
                return 0;
            }
            default: {
                return 0;
            }
        }
    }

    public boolean isDefaultAccountCreditCard() {
        return defaultAccountCreditCard;
    }

    public void setDefaultAccountCreditCard(boolean defaultAccountCreditCard) {
        this.defaultAccountCreditCard = defaultAccountCreditCard;
    }
}
