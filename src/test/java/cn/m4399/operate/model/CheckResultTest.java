package cn.m4399.operate.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.m4399.recharge.utils.common.FtnnRes;

import com.JalroNex.DiabloLOL.R;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How the upgrade server's answer codes map to the SDK's check results. */
@RunWith(RobolectricTestRunner.class)
public class CheckResultTest {

    @Test
    public void serverCodesMapToCheckResultCodes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FtnnRes.init(app);
        File dir = app.getCacheDir();
        File oldPatch = new File(dir, "game.apk.patch");
        File oldMeta = new File(dir, ".upgrade_meta");
        File other = new File(dir, "keep.txt");
        for (File f : new File[] {oldPatch, oldMeta, other}) {
            f.createNewFile();
        }

        // no update: the files of an earlier upgrade go
        CheckResult none = new CheckResult(dir.getPath(), new JSONObject("{code:'101',message:'latest'}"));
        assertEquals(0, none.getCode());
        assertFalse(oldPatch.exists() || oldMeta.exists());
        assertTrue(other.exists());
        // nor with no download folder yet
        assertEquals(0, new CheckResult(new File(dir, "none").getPath(), new JSONObject("{code:'101',message:'latest'}")).getCode());

        CheckResult update = new CheckResult(dir.getPath(), new JSONObject(
                "{code:'100',message:'ok',result:{packag:'game',versioncode:2,version:'2.0',md5_file:'ab',size:'1.5',patch:'http://x/p'}}"));
        assertEquals(1, update.getCode());
        assertTrue(update.getUpgradeInfo().isPatch());
        assertEquals("2", update.toUpgradeInfo().getVersionCode());

        assertEquals(2, new CheckResult(dir.getPath(), new JSONObject("{code:'87',message:'bad'}")).getCode());

        CheckResult error = new CheckResult(dir.getPath(), new JSONObject("{code:'86',message:'failed',result:{message:'no game'}}"));
        assertEquals(16, error.getCode());
        assertEquals("failed, no game", error.toUpgradeInfo().getResultMsg());

        CheckResult unknown = new CheckResult(dir.getPath(), new JSONObject("{code:'500'}"));
        assertEquals(17, unknown.getCode());
        assertEquals(app.getString(R.string.m4399_ope_update_result_check_error), unknown.toUpgradeInfo().getResultMsg());
    }
}
