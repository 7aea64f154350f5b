/*
 * Tests the custom form module, which is opened from the module list or by link and loads a web
 * page in a WebView container. openForm finds the formset module among the loaded modules and
 * clicks its bound row as the grids do, then follows the started FormsetActivity. signIn logs
 * member 4 in at the backend over real HTTP with a texted code and stores the reply as the user
 * JSON. The URL the form loads carries that member's id and session token, and a signed-out visit
 * shows a sign-in prompt with the container hidden.
 */
package com.tianma.yigou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.appmaker.adapters.ModuleAdapter;
import com.ixdelin.mobile.module.common.models.Module;
import com.ixdelin.mobile.module.common.utils.ActionUtil;
import com.ixdelin.mobile.module.common.utils.PrefUtil;
import com.ixdelin.mobile.module.formset.activities.FormsetActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** FS1: open a custom form (sign-in first when the form asks for it); FS2: my form submissions. */
@RunWith(RobolectricTestRunner.class)
public class FormsetTest {

    @Before
    public void setUp() throws Exception {
        AppHost.backend().reset();
    }

    /** The form module as the module lists (grids, "more" tab) open it: a tap on its row, then its link. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Activity openForm() {
        // Binding a real view holder at the module's position and clicking it runs the same click
        // path a shown row would. The test fails with an AssertionError when no module is named
        // formset.
        List<Module> modules = ActionUtil.loadModules(AppHost.app());
        RecyclerView.Adapter rows = new ModuleAdapter(AppHost.app(), modules, 5);
        for (int i = 0; i < modules.size(); i++) {
            if (modules.get(i).getModule().equals("formset")) {
                RecyclerView.ViewHolder row = rows.createViewHolder(new FrameLayout(AppHost.app()), 0);
                rows.bindViewHolder(row, i);
                row.itemView.performClick();
                Activity form = AppHost.followNext();
                assertTrue(form instanceof FormsetActivity);
                AppHost.run(1000);
                return form;
            }
        }
        throw new AssertionError("no formset module");
    }

    /** Signs member 4 in at the backend (texted code) and keeps his record as the app does. */
    private static void signIn() throws Exception {
        OkHttpClient http = new OkHttpClient();
        MediaType json = MediaType.parse("application/json");
        String base = AppHost.backend().baseUrl();
        http.newCall(new Request.Builder().url(base + "sms/code").post(RequestBody.create(json, "{\"phone\":\"13600000004\"}")).build()).execute().close();
        // The code is sent first and then read back from the backend, so the login must come after
        // both calls.
        String code = AppHost.backend().smsCode("13600000004");
        String body = http.newCall(new Request.Builder().url(base + "mems/login")
                .post(RequestBody.create(json, "{\"phone\":\"13600000004\",\"code\":\"" + code + "\"}")).build()).execute().body().string();
        JSONObject user = new JSONObject(body);
        // The login reply names the member objectId, while the stored user JSON carries the id
        // under "id", as in the other tests.
        user.put("id", user.getString("objectId"));
        PrefUtil.putString(AppHost.app(), "user", "user_json", user.toString());
    }

    @Test
    public void aFormThatNeedsSignInAsksForItThenOpens() throws Exception {
        Activity form = openForm();
        assertTrue(AppHost.texts(form).contains(form.getString(R.string.msupport_sign_in)));
        // When signed out, the form shows the sign-in prompt and keeps the WebView container
        // hidden.
        assertEquals(View.GONE, form.findViewById(R.id.webview_container).getVisibility());

        signIn();
        form = openForm();
        FrameLayout container = form.findViewById(R.id.webview_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        String url = shadowOf((WebView) container.getChildAt(0)).getLastLoadedUrl();
        // The loaded URL is the form path with the member's id and session token as query
        // parameters.
        assertTrue(url, url.startsWith("http://localhost:18080/formset?maxleap_userid=4&maxleap_sessiontoken="));
    }

    @Test
    public void aFormWhoseDetailFailsStillOpensForAMember() throws Exception {
        signIn();
        // A hand-built module whose detail request fails; the form still loads its own path for a
        // signed-in member.
        Module module = new Module("visitors", "Visitors", "Visitors", 1, 0, "", false);
        Activity form = AppHost.start(new Intent(AppHost.app(), FormsetActivity.class).putExtra("module", module));
        AppHost.run(1000);
        FrameLayout container = form.findViewById(R.id.webview_container);
        String url = shadowOf((WebView) container.getChildAt(0)).getLastLoadedUrl();
        assertTrue(url, url != null && url.startsWith("http://localhost:18080/visitors?maxleap_userid=4&"));
    }

    @Test
    public void mySubmissionsAreListedByStatus() throws Exception {
        signIn();
        Activity mine = AppHost.openLink("module.formset.mine");
        AppHost.run(1000);
        List<String> texts = AppHost.texts(mine);
        assertTrue(texts.toString(), texts.contains("Visitor registration"));
        assertTrue(texts.contains("Parking permit"));
        // Of the seeded titles only two are listed, and "Volunteer sign-up" must not appear.
        assertFalse(texts.contains("Volunteer sign-up"));
    }
}
