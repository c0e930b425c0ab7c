/*
 * ProductAllowance serves as its own Gson type adapter. It parses total, points, points_per_credit
 * and no-expiration, and turns each date key into a ProductExpireDate entry. The test then
 * round-trips the object through a Parcel. describe flattens an allowance into a string, so the
 * parsed object and the parcel copy are compared by value.
 */
package com.renlenor.mybuilder.features.samples.data.Credits;

import android.os.Parcel;

import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ProductAllowanceTest {

    @Test
    public void readsTotalsAndExpiryDatesAndSurvivesAParcel() {
        // A fresh instance is registered as the adapter. The two date keys become entries
        // 2030-06-30=1 and 2030-12-31=2.
        ProductAllowance allowance = new GsonBuilder().registerTypeAdapter(ProductAllowance.class, new ProductAllowance()).create()
                .fromJson("{\"total\":3,\"points\":60,\"points_per_credit\":20,\"no-expiration\":1,\"2030-06-30\":1,\"2030-12-31\":2}",
                        ProductAllowance.class);
        // The dates are expected in the order they appear in the JSON.
        assertEquals("3 60 20 1 [2030-06-30=1, 2030-12-31=2]", describe(allowance));

        Parcel parcel = Parcel.obtain();
        // The Parcel is rewound before reading. readParcelable needs the class loader to find
        // ProductAllowance's creator.
        parcel.writeParcelable(allowance, 0);
        parcel.setDataPosition(0);
        ProductAllowance copy = parcel.readParcelable(ProductAllowance.class.getClassLoader());
        assertEquals(describe(allowance), describe(copy));
    }

    private static String describe(ProductAllowance allowance) {
        StringBuilder dates = new StringBuilder();
        for (ProductExpireDate date : allowance.getProductExpireDates()) {
            // The separator is added only once an entry is already written.
            dates.append(dates.length() == 0 ? "" : ", ").append(date.getExpiryDate()).append('=').append(date.getValue());
        }
        return allowance.getTotal() + " " + allowance.getPoints() + " " + allowance.getPointsPerCredit() + " "
                + allowance.getNoExpiration() + " [" + dates + "]";
    }
}
