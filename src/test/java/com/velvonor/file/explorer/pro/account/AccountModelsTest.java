/*
 * Writes the account API result types, the login payload and UpdateData to a Parcel, reads them
 * back through each type's CREATOR and compares them with equals. roundTrip is the one path all
 * three checks share, and isSuccess is checked for a "suc" status and a "fail" status.
 */
package com.velvonor.file.explorer.pro.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import com.velvonor.file.explorer.pro.account.mode.ApiResult;
import com.velvonor.file.explorer.pro.account.mode.ApiResultWithoutData;
import com.velvonor.file.explorer.pro.account.mode.LoginData;
import com.velvonor.file.explorer.pro.account.mode.User;
import com.velvonor.file.explorer.utils.update.UpdateData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account server's answers and the update descriptor read back from a parcel as they were written. */
@RunWith(RobolectricTestRunner.class)
public class AccountModelsTest {

    /**
     * Writing leaves the position at the end, so setDataPosition(0) rewinds before reading; the
     * finally block recycles the parcel even when reading throws.
     */
    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void answersAndTheUpdateDescriptorSurviveAParcel() {
        LoginData login = new LoginData("token", new User("Ann", 1700000000000L, null), true);
        ApiResult<LoginData> result = new ApiResult<>("suc", "ok", 0, login);
        // Equality of the whole result also needs the nested LoginData and User, including the
        // User's null field, to come back equal.
        ApiResult<?> back = roundTrip(result, ApiResult.CREATOR);
        assertEquals(result, back);
        assertTrue(back.isSuccess());

        ApiResultWithoutData refused = new ApiResultWithoutData("fail", "no", 6);
        assertEquals(refused, roundTrip(refused, ApiResultWithoutData.CREATOR));
        // The same constructor with a "fail" status gives false; this instance is never parcelled.
        assertFalse(new ApiResult<LoginData>("fail", "no", 6, null).isSuccess());

        UpdateData update = new UpdateData(42L, "4.2", "fixes", "https://example.invalid/app", UpdateData.ACTION_JUMP, "google");
        assertEquals(update, roundTrip(update, UpdateData.CREATOR));
    }
}
