package com.jalbedor.login.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.jalbedor.BackendTest;
import com.jalbedor.lib.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UserLoginActivityTest extends BackendTest {

    @Test
    public void startsOnTheSmsLoginForm() {
        UserLoginActivity activity = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.phone_menu).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.user_phone_edit1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vcode_btn).getVisibility());
        assertEquals("立即登录", ((TextView) activity.findViewById(R.id.login_btn)).getText().toString());
    }
}
