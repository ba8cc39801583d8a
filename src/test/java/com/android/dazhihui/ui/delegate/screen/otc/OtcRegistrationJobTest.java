/*
 * Opens an OTC registration account through OtcAccountGuoSheng and OtcInstitutionGuoSheng. The
 * first visit offers two institutions; 开户 at the unevaluated one is refused with a warning and
 * starts the risk evaluation for that institution. A second visit offers one institution and lists
 * the opened account. Once a category 7 evaluation is recorded for 80000333, the 理财 form opens an
 * account there without a warning. The open helper waits until the institution spinner holds the
 * expected count, as the list comes from a server reply.
 */
package com.android.dazhihui.ui.delegate.screen.otc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Spinner;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeTestSupport;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.ScreenSteps;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * OTC开户 → OTC登记机构开户 (OtcInstitutionGuoSheng): the institutions not yet opened (12898) offered, 开户 (12900) at
 * one without a risk evaluation there warns (1580 0) and opens RiskEvaluationNew for it; the opened one is then
 * listed and no longer offered. 理财开户 at an institution evaluated (12186 category 7) opens without the warning.
 */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class OtcRegistrationJobTest {

    @Test
    public void opensARegistrationAccount() throws Exception {
        assertTrue(TradeTestSupport.loginDemo());
        OtcAccountGuoSheng menu = Robolectric.buildActivity(OtcAccountGuoSheng.class).setup().get();
        ScreenSteps.clickRow(menu, R.id.OTCAccountMenu_ListView, menu.getString(R.string.HZ_OTCDJJGKH));
        // Two institutions must be offered before 开户 is tapped, otherwise the button would act on
        // an empty spinner.
        OtcInstitutionGuoSheng form = open(ScreenSteps.next(menu, OtcInstitutionGuoSheng.class), 2);
        ScreenSteps.tap(form.findViewById(R.id.btn_add));
        // The warning must be confirmed before the evaluation screen is started.
        ScreenSteps.confirm("请先完成该机构的风险测评");
        Intent evaluation = shadowOf(form).getNextStartedActivity();
        assertEquals(RiskEvaluationNew.class.getName(), evaluation.getComponent().getClassName());
        // The evaluation is started for institution 80000222, so its answers are filed against
        // that one.
        assertEquals("80000222", evaluation.getStringExtra("otcinstitutioncode"));

        // Reopening after the evaluation flow, one institution remains offered, which shows the
        // other is now opened.
        ScreenSteps.clickRow(menu, R.id.OTCAccountMenu_ListView, menu.getString(R.string.HZ_OTCDJJGKH));
        final TableLayoutGroup opened = (TableLayoutGroup) open(ScreenSteps.next(menu, OtcInstitutionGuoSheng.class), 1)
                .findViewById(R.id.institutionstable_tableLayout);
        ScreenSteps.waitFor("the opened account", () -> opened.getDataModel().size() == 1);
        assertTrue(Arrays.asList(opened.getDataModel().get(0).data).containsAll(Arrays.asList("示例基金公司", "已开户")));

        // Records a category 7 evaluation for 80000333 with the answers 4;4;4, so the 理财 opening
        // that follows needs no warning.
        assertTrue(TradeTestSupport.query(TradeSession.createQuery("12186").put("1671", "7").put("6110", "80000333")
                .put("1333", "4;4;4").put("2315", "2")).isSuccess());
        // The mark_type extra set to true opens the form in its 理财开户 form.
        Intent financial = new Intent().putExtra("mark_type", true);
        OtcInstitutionGuoSheng wealth = open(Robolectric.buildActivity(OtcInstitutionGuoSheng.class, financial).setup().get(), 2);
        ((Spinner) wealth.findViewById(R.id.sp_djjg)).setSelection(1);
        ScreenSteps.tap(wealth.findViewById(R.id.btn_add));
        assertEquals("示例理财公司登记账户开户成功", ScreenSteps.promptText());
    }

    /** The form once its institutions (this many) are offered. */
    private static OtcInstitutionGuoSheng open(final OtcInstitutionGuoSheng form, final int offered) throws Exception {
        // Polls the spinner count, since the institutions arrive by a server reply after setup.
        ScreenSteps.waitFor("the institutions", () -> ((Spinner) form.findViewById(R.id.sp_djjg)).getCount() == offered);
        return form;
    }
}
