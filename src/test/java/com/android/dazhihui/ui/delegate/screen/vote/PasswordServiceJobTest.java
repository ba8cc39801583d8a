/*
 * Drives the password-service screen from VoteMenu against the stub trade server and checks what
 * it sends. The test logs in first. It then submits once with the code field empty and expects a
 * prompt. It submits again with a six-digit code and expects the contract-number prompt and one
 * recorded votepass request.
 */
package com.android.dazhihui.ui.delegate.screen.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import stubs.TradeB;
import stubs.TradeServerState;

/**
 * 密码服务 (VoteMenu -> PasswordService): the vote ways of the accounts (22022); no activation code is refused,
 * a typed one is sent with the Shanghai account (22020) and the answer gives its number.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class PasswordServiceJobTest {

    @Test
    public void activatesFromTheVoteMenu() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        VoteMenu menu = Robolectric.buildActivity(VoteMenu.class).setup().get();
        ScreenSteps.tap(menu.findViewById(R.id.img_password_service));
        PasswordService screen = ScreenSteps.next(menu, PasswordService.class);
        // The first submit comes before any code is typed, so the screen must stop at the 请输入激活码
        // prompt.
        ScreenSteps.tap(screen.findViewById(R.id.btn_submit));
        ScreenSteps.confirm("请输入激活码");
        ((EditText) screen.findViewById(R.id.et_jhm)).setText("123456");
        ScreenSteps.tap(screen.findViewById(R.id.btn_submit));
        ScreenSteps.confirm("合同号为：B");
        List<Map<String, String>> sent = TradeB.recorded(TradeServerState.DEMO_ACCOUNT, "votepass");
        // A count of one shows that the empty submit sent no votepass request.
        assertEquals(1, sent.size());
        assertEquals("A123456789", sent.get(0).get("1019"));
    }
}
