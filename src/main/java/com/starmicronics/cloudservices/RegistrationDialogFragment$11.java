/*
 * Builds a table that maps HttpRequest.RequestType ordinals to small numbers (Login to 1,
 * CreateAndConnect to 2) and leaves every other entry 0, then updates a few static counters.
 */
package com.starmicronics.cloudservices;

class RegistrationDialogFragment$11 {
    public static int seedOne = 1;
    public static int seedTwo = 2;
    public static int stateFlag = 0;
    public static int stateValue = 83;
    static final int[] $SwitchMap$com$starmicronics$cloudservices$HttpRequest$RequestType;

    // Maps HttpRequest.RequestType constants to switch case indices.
    static {
        // Sized to the enum's constant count, so any ordinal is a valid index.
        $SwitchMap$com$starmicronics$cloudservices$HttpRequest$RequestType = new int[HttpRequest.RequestType.values().length];
        // A NoSuchFieldError leaves that entry 0, and the rest of the table is still filled.
        try {
            $SwitchMap$com$starmicronics$cloudservices$HttpRequest$RequestType[HttpRequest.RequestType.Login.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$starmicronics$cloudservices$HttpRequest$RequestType[HttpRequest.RequestType.CreateAndConnect.ordinal()] = 2;
            // With the starting values, 83 * 84 = 6972 is even and 155's check also gives 0, so no
            // counter changes.
            int i = stateValue * (seedOne + stateValue);
            if ((stateValue + seedOne) * stateValue % seedTwo != stateFlag) {
                stateValue = 86;
                stateFlag = fiftyEightValue();
            }
            if (i % twoValue() != 0) {
                stateValue = 66;
                seedOne = fiftyEightValue();
                if ((stateValue + seedOne) * stateValue % seedTwo != 0) {
                    stateValue = fiftyEightValue();
                    seedOne = 49;
                }
            }
        } catch (NoSuchFieldError e) {
        }
    }

    public static int fiftyEightValue() {
        return 58;
    }

    public static int oneValue() {
        return 1;
    }

    public static int twoValue() {
        return 2;
    }
}
