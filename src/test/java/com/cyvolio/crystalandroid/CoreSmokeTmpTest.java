package com.cyvolio.crystalandroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.cyvolio.crystalandroid.app.CrystalApplication;
import com.cyvolio.crystalandroid.bean.Msg;
import com.cyvolio.crystalandroid.config.GlobalConfig;
import com.cyvolio.crystalandroid.dao.DBHelper;
import com.cyvolio.crystalandroid.dialog.NoTitleTwoButtonDialog;
import com.cyvolio.crystalandroid.dialog.XLOneButtonDialog;
import com.cyvolio.redcrystalandroid.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

public class CoreSmokeTmpTest extends CrystalTestCase {
	@Test
	public void main() throws Exception {
		login("miner01");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity m = c.get();
		idle();
		assertNotNull(m.findViewById(R.id.menu_frame));
		assertNotNull(m.findViewById(R.id.rl_setting));
		m.getSlidingMenu().getClass();
		View left = m.findViewById(R.id.ll_setting_header_left);
		left.performClick();
		assertTrue(m.getSlidingMenu().isMenuShowing());
		left.performClick();
		assertFalse(m.getSlidingMenu().isMenuShowing());
		// network broadcast reaches BaseActivity
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		m.findViewById(R.id.info_crystal).performClick();
		XLOneButtonDialog d = (XLOneButtonDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(R.id.btnDialogOk).performClick();
		assertFalse(d.isShowing());
		NoTitleTwoButtonDialog t = new NoTitleTwoButtonDialog(m);
		t.setContent("x"); t.show();
		t.findViewById(R.id.btnDialogLeft).performClick();
		assertFalse(t.isShowing());
		DBHelper db = DBHelper.getInstance(m);
		assertEquals(0, db.getMaxServId());
		Msg a = new Msg(); a.setServId(3); a.setTitle("t3"); Msg b = new Msg(); b.setServId(5); b.setTitle("t'5");
		db.insertMsgs(Arrays.asList(a, b)); db.insertMsgs(Arrays.asList(b));
		List<Msg> all = db.queryAllMsg();
		assertEquals(2, all.size()); assertEquals(5, all.get(0).getServId()); assertEquals("t'5", all.get(0).getTitle());
		assertEquals(5, db.getMaxServId());
		GlobalConfig.getInstance().setPrivilegeCache(7, 1);
		assertEquals(1, GlobalConfig.getInstance().getPrivilegeCache(7));
		assertTrue(GlobalConfig.getInstance().getCrystalMusicOpen());
		c.pause().stop().destroy();
	}

	@Test
	public void changePhoneAndTitlebar() throws Exception {
		login("miner01");
		ChangePhoneActivity a = Robolectric.buildActivity(ChangePhoneActivity.class).setup().get();
		assertNotNull(a.findViewById(R.id.titleLayout));
		CrystalApplication.getInstance().finishChangePhoneActivity();
		assertTrue(a.isFinishing());
		MyAssetActivity s = Robolectric.buildActivity(MyAssetActivity.class).setup().get();
		s.findViewById(R.id.ll_setting_header_left).performClick();
		assertTrue(s.isFinishing());
		CrystalApplication.getInstance().exitAplication();
	}
}
