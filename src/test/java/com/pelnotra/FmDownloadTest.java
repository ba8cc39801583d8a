/*
 * Covers downloading a programme of one FM column and playing it back. Each test starts the
 * servers and a fresh player host, marks the network as connected Wi-Fi, opens FinanceMain for a
 * column title and waits for its programme fragment to have an adapter. The first test taps the
 * first programme's download icon and waits for the file, then finds the record on the download
 * tab and plays the local path. The second points the programme at a missing file so the first
 * download fails, then checks that a second tap still downloads.
 */
package com.pelnotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.android.dazhihui.AppTestRunner;
import com.android.dazhihui.R;
import com.pelnotra.model.FinanceMusic;
import com.pelnotra.ui.FinanceDownloadFragment;
import com.pelnotra.ui.FinanceMain;
import com.pelnotra.ui.FinanceProgramFragment;
import com.pelnotra.ui.music.AudioServiceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

/** A programme is downloaded to local storage, then listed on the download tab and played from the file. */
@RunWith(AppTestRunner.class)
@Config(sdk = 35)
public class FmDownloadTest {

    @Test
    public void downloadsAProgrammeAndPlaysTheFile() throws Exception {
        stubs.StandIns.start();
        FmTestSupport.startPlayerHost();
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets an active, connected Wi-Fi network on the shadow ConnectivityManager before the
        // screen is built, so any connectivity check the app makes finds one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Intent intent = new Intent(app, FinanceMain.class);
        intent.putExtra("title", "早盘速递");
        final FinanceMain screen = Robolectric.buildActivity(FinanceMain.class, intent).setup().get();
        // getItem(0) below needs the adapter, which may still be null when the fragment first
        // becomes current.
        FmTestSupport.waitFor(() -> screen.getCurrentFragment() instanceof FinanceProgramFragment
                && ((FinanceProgramFragment) screen.getCurrentFragment()).getAdapter() != null);
        FinanceProgramFragment programs = (FinanceProgramFragment) screen.getCurrentFragment();
        final FinanceMusic music = (FinanceMusic) programs.getAdapter().getItem(0);

        ListView list = (ListView) programs.getView().findViewById(R.id.fp_listview);
        View row = programs.getAdapter().getView(0, null, list);
        // getView with a null convertView builds a fresh row bound to the first programme, and
        // clicking its download icon starts the download.
        row.findViewById(R.id.download_state_iv).performClick();
        FmTestSupport.waitFor(() -> music.downloaded);
        // A file longer than a bare 44-byte WAV header shows that audio data was written, not just
        // the header.
        assertTrue(new File(music.localPath).length() > 44);

        screen.selectTab(2);
        FmTestSupport.waitFor(() -> screen.getCurrentFragment() instanceof FinanceDownloadFragment);
        final FinanceDownloadFragment downloads = (FinanceDownloadFragment) screen.getCurrentFragment();
        // the record is written just after the file; the tab reloads it each time it is shown
        FmTestSupport.waitFor(() -> {
            downloads.refresh();
            return downloads.getAdapter().getCount() == 1;
        });
        ListView downloadList = (ListView) downloads.getView().findViewById(R.id.fp_listview);
        downloads.getAdapter().getView(0, null, downloadList).performClick();
        FmTestSupport.waitFor(() -> AudioServiceHelper.isPlaying());
        // The played URL must be the local file path, not the programme's HTTP url, so playback
        // came from the downloaded copy.
        assertEquals(music.localPath, AudioServiceHelper.getCurrentUrl());
    }
    @Test
    public void aFailedDownloadCanBeTriedAgain() throws Exception {
        stubs.StandIns.start();
        FmTestSupport.startPlayerHost();
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Intent intent = new Intent(app, FinanceMain.class);
        intent.putExtra("title", "早盘速递");
        final FinanceMain screen = Robolectric.buildActivity(FinanceMain.class, intent).setup().get();
        FmTestSupport.waitFor(() -> screen.getCurrentFragment() instanceof FinanceProgramFragment
                && ((FinanceProgramFragment) screen.getCurrentFragment()).getAdapter() != null);
        final FinanceProgramFragment programs = (FinanceProgramFragment) screen.getCurrentFragment();
        final FinanceMusic music = (FinanceMusic) programs.getAdapter().getItem(0);
        final ListView list = (ListView) programs.getView().findViewById(R.id.fp_listview);

        // the file is not on the server (yet): the download fails
        String url = music.url;
        // Only the URL is swapped, on the same FinanceMusic object the adapter holds, so the row's
        // click downloads from the missing path.
        music.url = stubs.StandIns.http.getBaseUrl() + "/fm/missing.wav";
        programs.getAdapter().getView(0, null, list).findViewById(R.id.download_state_iv).performClick();
        // A new row view is built on each poll, and the download icon losing its animation is
        // taken as the end of the failed attempt.
        FmTestSupport.waitFor(() -> programs.getAdapter().getView(0, null, list)
                .findViewById(R.id.download_state_iv).getAnimation() == null);

        music.url = url;
        // With the URL restored, a second tap on the same row must finish a download, so the
        // earlier failure must not leave the item stuck.
        programs.getAdapter().getView(0, null, list).findViewById(R.id.download_state_iv).performClick();
        FmTestSupport.waitFor(() -> music.downloaded);
        assertTrue(new File(music.localPath).length() > 44);
    }
}
