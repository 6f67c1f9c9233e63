package com.evlabex.ecom.cardbrand;

import com.evlabex.ecom.card.R;
import com.evlabex.ecom.util.CardUtil;

import java.util.List;
import java.util.Locale;

/**
 * The card brands that the forms detect, with their icons. Lengths, blocks (the digit positions of
 * the gaps), prefixes and security codes come from CardUtil.loadedCards (R.raw.output), keyed by
 * the lower-case constant name;
 * UNKNOWN and INCOMPLETE have no such data; a number still INCOMPLETE is shown in blocks of four.
 */
public enum CardType {
    UNKNOWN("unknown", R.drawable.wd_ecom_ic_unknown_card),
    INCOMPLETE("incomplete", R.drawable.wd_ecom_ic_unknown_card),
    CB("cb", R.drawable.wd_ecom_brand_cb),
    VISA("visa", R.drawable.wd_ecom_brand_visa),
    VISA_LONG("visa", R.drawable.wd_ecom_brand_visa),
    MASTERCARD("mastercard", R.drawable.wd_ecom_brand_mastercard),
    AMEX("amex", R.drawable.wd_ecom_brand_amex),
    DINERS("diners", R.drawable.wd_ecom_brand_diners),
    DISCOVER("discover", R.drawable.wd_ecom_brand_discover),
    UPI("upi", R.drawable.wd_ecom_brand_upi),
    CUP("cup", R.drawable.wd_ecom_brand_upi),
    JCB("jcb", R.drawable.wd_ecom_brand_jcb),
    UATP("uatp", R.drawable.wd_ecom_brand_uatp),
    MAESTRO("maestro", R.drawable.wd_ecom_brand_maestro),
    UZCARD("uzcard", R.drawable.wd_ecom_brand_uzcard),
    MIR("mir", R.drawable.wd_ecom_brand_mir),
    ARCA("arca", R.drawable.wd_ecom_brand_arca);

    private final String cardName;
    private final int iconId;
    private boolean longVisa;

    CardType(String cardName, int iconId) {
        this.cardName = cardName;
        this.iconId = iconId;
    }

    private CardTypeBuilder data() {
        return CardUtil.INSTANCE.getLoadedCards().get(name().toLowerCase(Locale.ROOT));
    }

    public String getCardName() {
        return cardName;
    }

    public int getIconId() {
        return iconId;
    }

    public int getIconForAnimatedCardId() {
        return iconId;
    }

    public int getIconForFullScreenCardId() {
        return iconId;
    }

    public int getSecurityCodeHintId() {
        return data() == null ? R.string.wd_ecom_card_security_code_hint : data().getSecurityCodeHintId();
    }

    public int getSecurityCodeLength() {
        return data() == null ? 3 : data().getSecurityCodeLength();
    }

    public int getMinLength() {
        return data() == null ? 12 : data().getMinLength();
    }

    public int getMaxLength() {
        return data() == null ? 19 : data().getMaxLength();
    }

    public int[] getValidLengths() {
        return data() == null ? null : data().getValidLengths();
    }

    public int[] getBlocks() {
        if (data() == null) return this == INCOMPLETE ? new int[]{4, 8, 12, 16} : null;
        return data().getBlocks();
    }

    public List<String> getCardPrefixes() {
        return data() == null ? null : data().getCardPrefixes();
    }

    /**
     * A brand of its own: not UNKNOWN, INCOMPLETE or VISA_LONG (a VISA, shown as VISA).
     */
    public boolean isBrand() {
        return this != UNKNOWN && this != INCOMPLETE && this != VISA_LONG;
    }

    public boolean isLongVisa() {
        return longVisa;
    }

    public void setLongVisa(boolean longVisa) {
        this.longVisa = longVisa;
    }
}
