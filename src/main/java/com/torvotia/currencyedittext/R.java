package com.torvotia.currencyedittext;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int allow_negative_values = 2130968615;
        public static final int decimal_digits = 2130968762;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 2131755123;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] CurrencyEditText = { 2130968615, 2130968762 };
        public static final int CurrencyEditText_allow_negative_values = 0;
        public static final int CurrencyEditText_decimal_digits = 1;
    }
}
