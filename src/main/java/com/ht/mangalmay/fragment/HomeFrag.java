/*
 * Builds the home screen: it inflates the layout, fills four horizontal lists and wires the tiles,
 * icons and text links to navigation actions. Three lists are fixed in code, while the satsang
 * list starts empty and hidden and is filled by an asynchronous Retrofit call that shows its group
 * on success. Navigation taps start another activity, usually with a FILTER or frag_value extra,
 * and often finish the host, or they ask MainActivity to switch fragments in place. Adapter clicks
 * come back through the four listener interfaces the class implements. Navigation that needs the
 * network is first checked with CheckInternet, and a toast is shown instead when offline.
 */
package com.ht.mangalmay.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookSdk;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.ht.mangalmay.Config;
import com.ht.mangalmay.R;
import com.ht.mangalmay.View_Youtube_Video;
import com.ht.mangalmay.activity.FragViewActivity;
import com.ht.mangalmay.activity.MainActivity;
import com.ht.mangalmay.activity.NotificationActivity;
import com.ht.mangalmay.activity.OfflineSandhyaActivity;
import com.ht.mangalmay.activity.VideoListActivity;
import com.ht.mangalmay.adapter.DepartmentAdapter;
import com.ht.mangalmay.adapter.ReferencesAdapter;
import com.ht.mangalmay.adapter.SatsangAdapter;
import com.ht.mangalmay.adapter.WebAdapter;
import com.ht.mangalmay.fragment_activity.YouTubeVideo_PlaylistActivity;
import com.ht.mangalmay.helper.CheckInternet;
import com.ht.mangalmay.helper.DepartmentListener;
import com.ht.mangalmay.helper.Item_Space_Decoration;
import com.ht.mangalmay.helper.ReferenceListener;
import com.ht.mangalmay.helper.RetrofitInterface;
import com.ht.mangalmay.helper.SatsangListener;
import com.ht.mangalmay.helper.WebListener;
import com.ht.mangalmay.model.HomeModel;
import com.ht.mangalmay.model.SatsangModel;
import com.ht.mangalmay.model.WebModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the four adapter listeners so that item taps in every list land in this fragment; the
 * frag_switch handlers cast the host to MainActivity, so the fragment must be attached to that
 * activity.
 */
public class HomeFrag extends Fragment implements SatsangListener, DepartmentListener, ReferenceListener, WebListener {
    /**
     * Scratch holder shared by the playlist and department handlers; each tap assigns a new Intent
     * before starting it, so nothing carries over between taps.
     */
    private Intent intent;
    /**
     * Built in onCreateView from NiftyDialogBuilder.getInstance(getActivity()).
     * showComingSoon reuses this builder instead of creating a new dialog on each call.
     */
    private NiftyDialogBuilder materialDesignAnimatedDialog;
    /**
     * Header icons: the swaroop circle is animated in onResume, and the settings icon also anchors
     * the popup menu.
     */
    private AppCompatImageView id_swaroop_circle, id_notifications, id_settings;
    /**
     * Wraps the satsang section; it is toggled only by the get_satsang_videos callbacks after its
     * initial hide.
     */
    private Group gp_satsang;
    /**
     * Created in set_home_data and handed to SatsangAdapter; the network callback refills this
     * same list object instead of assigning a new one.
     */
    private List<SatsangModel> satsangModels;
    private RecyclerView rv_sandhya_satsang, rv_departments, rv_references, rv_website;
    /**
     * Notified after each successful refill of satsangModels.
     */
    private SatsangAdapter satsangAdapter;

    /**
     * Left empty because the framework recreates fragments through a public no-argument
     * constructor.
     */
    public HomeFrag() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        final View v = inflater.inflate(R.layout.frag_home, container, false);
        materialDesignAnimatedDialog = NiftyDialogBuilder.getInstance(getActivity());
        id_swaroop_circle = v.findViewById(R.id.id_swaroop_circle);
        id_notifications = v.findViewById(R.id.id_notifications);
        id_settings = v.findViewById(R.id.id_settings);
        gp_satsang = v.findViewById(R.id.gp_satsang);
        // Hidden until get_satsang_videos receives a non-null body, so an empty section never
        // flashes on screen.
        gp_satsang.setVisibility(View.GONE);
        final AppCompatImageView bg_live_audio = v.findViewById(R.id.bg_live_audio);
        final AppCompatImageView bg_live_video = v.findViewById(R.id.bg_live_video);

        final AppCompatTextView tx_daily_sandhya = v.findViewById(R.id.tx_daily_sandhya);
        final AppCompatTextView tx_health_tips = v.findViewById(R.id.tx_health_tips);
        final AppCompatTextView tx_daily_yog = v.findViewById(R.id.tx_daily_yog);
        final AppCompatTextView tx_guru_yog = v.findViewById(R.id.tx_guru_yog);
        final AppCompatTextView tx_bhajan = v.findViewById(R.id.tx_bhajan);
        final AppCompatTextView tx_omkar_kirtan = v.findViewById(R.id.tx_omkar_kirtan);
        final AppCompatTextView tx_omkar_gunjan = v.findViewById(R.id.tx_omkar_gunjan);
        final AppCompatTextView tx_tatvik = v.findViewById(R.id.tx_tatvik);
        final AppCompatTextView tx_my_downloads = v.findViewById(R.id.tx_my_downloads);
        final AppCompatTextView tx_offline = v.findViewById(R.id.tx_offline);

        final AppCompatTextView tx_Mangalmay = v.findViewById(R.id.tx_mangalmay_video);
        final AppCompatTextView tx_Meditation = v.findViewById(R.id.tx_meditation);
        final AppCompatTextView tx_yog_video = v.findViewById(R.id.tx_yog_video);
        final AppCompatTextView tx_latest_videos = v.findViewById(R.id.tx_latest_videos);
        final AppCompatTextView tx_divine = v.findViewById(R.id.tx_divine);
        final AppCompatTextView tx_geeta = v.findViewById(R.id.tx_geeta);
        final AppCompatTextView tx_sewa = v.findViewById(R.id.tx_sewa);
        final AppCompatTextView tx_durlabh = v.findViewById(R.id.tx_durlabh);

        final AppCompatTextView tx_tatvik_satsang = v.findViewById(R.id.tx_tatvik_satsang);
        final AppCompatTextView tx_bhajans = v.findViewById(R.id.tx_bhajans);
        final AppCompatTextView tx_new_videos = v.findViewById(R.id.tx_new_videos);
        final AppCompatTextView tx_lat_videos = v.findViewById(R.id.tx_lat_videos);

        rv_sandhya_satsang = v.findViewById(R.id.rv_sandhya_satsang);
        rv_departments = v.findViewById(R.id.rv_departments);
        rv_references = v.findViewById(R.id.rv_references);
        rv_website = v.findViewById(R.id.rv_website);
        final AppCompatTextView tx_share = v.findViewById(R.id.tx_share);

        // Must run after the four RecyclerViews are looked up, because it configures them and
        // starts the satsang request.
        set_home_data();

        // Each code is forwarded unchanged as frag_value to FragViewActivity, which decides what
        // it opens; the codes are not in label order, for example omkar gunjan sends "9" and
        // tatvik sends "8".
        tx_daily_yog.setOnClickListener(view -> open_frag("0"));
        tx_guru_yog.setOnClickListener(view -> open_frag("1"));
        tx_bhajan.setOnClickListener(view -> open_frag("2"));
        tx_omkar_kirtan.setOnClickListener(view -> open_frag("3"));
        tx_omkar_gunjan.setOnClickListener(view -> open_frag("9"));
        tx_tatvik.setOnClickListener(view -> open_frag("8"));

        // Unlike open_frag, this path skips the connectivity check, so downloads open offline too;
        // code "6" goes to the same FragViewActivity.
        tx_my_downloads.setOnClickListener(view -> {
            final Intent intent = new Intent(getActivity(), FragViewActivity.class);
            intent.putExtra("frag_value", "6");
            startActivity(intent);
            // The host is finished only while no player service is bound; when one is bound,
            // MainActivity stays in the back stack.
            if (!Config.isPlayerServiceBound) {
                assert getActivity() != null;
                getActivity().finish();
            }
        });

        // Offline screen, opened with no network check; the host is always finished.
        tx_offline.setOnClickListener(view -> {
            startActivity(new Intent(getActivity(), OfflineSandhyaActivity.class));
            assert getActivity() != null;
            getActivity().finish();
        });

        // The notifications screen replaces the host, which is finished right after the start.
        id_notifications.setOnClickListener(view -> {
            startActivity(new Intent(getActivity(), NotificationActivity.class));
            assert getActivity() != null;
            getActivity().finish();
        });

        // A new PopupMenu is built from main_menu on every tap and anchored to the settings icon.
        id_settings.setOnClickListener(view -> {
            final PopupMenu popupMenu = new PopupMenu(requireActivity(), id_settings);
            popupMenu.getMenuInflater().inflate(R.menu.main_menu, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(item -> true);
            popupMenu.show();
        });

        // Playlist pattern used by the handlers below: start YouTubeVideo_PlaylistActivity with a
        // FILTER string tied to the tapped label, then finish the host so Back does not return to
        // it.
        tx_Mangalmay.setOnClickListener(view -> {
            intent = new Intent(getActivity(), YouTubeVideo_PlaylistActivity.class);
            intent.putExtra("FILTER", "Mangalmay Videos");
            startActivity(intent);
            assert getActivity() != null;
            getActivity().finish();
        });
        tx_Meditation.setOnClickListener(view -> {
            intent = new Intent(getActivity(), YouTubeVideo_PlaylistActivity.class);
            intent.putExtra("FILTER", "Meditation (Dhyan)");
            startActivity(intent);
            assert getActivity() != null;
            getActivity().finish();
        });
        tx_yog_video.setOnClickListener(view -> {
            intent = new Intent(getActivity(), YouTubeVideo_PlaylistActivity.class);
            intent.putExtra("FILTER", "YogVashistha Videos");
            startActivity(intent);
            assert getActivity() != null;
            getActivity().finish();
        });
        // Shares its FILTER value with tx_lat_videos below, so both labels open the same playlist.
        tx_latest_videos.setOnClickListener(view -> {
            intent = new Intent(getActivity(), YouTubeVideo_PlaylistActivity.class);
            intent.putExtra("FILTER", "Latest Videos");
            startActivity(intent);
            assert getActivity() != null;
            getActivity().finish();
        });
        tx_divine.setOnClickListener(view -> {
            intent = new Intent(getActivity(), YouTubeVideo_PlaylistActivity.class);
            intent.putExtra("FILTER", "Divine Kirtan");
            startActivity(intent);
            assert getActivity() != null;
            getActivity().finish();
        });
        tx_geeta.setOnClickListener(view -> {
            intent = new Intent(getActivity(), YouTubeVideo_PlaylistActivity.class);
            intent.putExtra("FILTER", "Bhagwad Geeta Satsang");
            startActivity(intent);
            assert getActivity() != null;
            getActivity().finish();
        });
        tx_sewa.setOnClickListener(view -> {
            intent = new Intent(getActivity(), YouTubeVideo_PlaylistActivity.class);
            intent.putExtra("FILTER", "Sewa Karya");
            startActivity(intent);
            assert getActivity() != null;
            getActivity().finish();
        });
        tx_durlabh.setOnClickListener(view -> {
            intent = new Intent(getActivity(), YouTubeVideo_PlaylistActivity.class);
            intent.putExtra("FILTER", "Durlabh Satsang");
            startActivity(intent);
            assert getActivity() != null;
            getActivity().finish();
        });
        tx_tatvik_satsang.setOnClickListener(view -> {
            intent = new Intent(getActivity(), YouTubeVideo_PlaylistActivity.class);
            intent.putExtra("FILTER", "Tatvik Satsang");
            startActivity(intent);
            assert getActivity() != null;
            getActivity().finish();
        });
        tx_bhajans.setOnClickListener(view -> {
            intent = new Intent(getActivity(), YouTubeVideo_PlaylistActivity.class);
            intent.putExtra("FILTER", "Bhajans (Sureshanandji)");
            startActivity(intent);
            assert getActivity() != null;
            getActivity().finish();
        });
        // Opens VideoListActivity with no extras, unlike the playlist handlers around it.
        tx_new_videos.setOnClickListener(view -> {
            intent = new Intent(getActivity(), VideoListActivity.class);
            startActivity(intent);
            assert getActivity() != null;
            getActivity().finish();
        });
        tx_lat_videos.setOnClickListener(view -> {
            intent = new Intent(getActivity(), YouTubeVideo_PlaylistActivity.class);
            intent.putExtra("FILTER", "Latest Videos");
            startActivity(intent);
            assert getActivity() != null;
            getActivity().finish();
        });

        // The three frag_switch indices (1 audio, 2 video, 3 daily sandhya) stay inside
        // MainActivity, so nothing is finished; a host that is not MainActivity would fail the
        // cast.
        bg_live_audio.setOnClickListener(view -> {
            assert getActivity() != null;
            ((MainActivity) getActivity()).frag_switch(1);
        });
        bg_live_video.setOnClickListener(view -> {
            assert getActivity() != null;
            ((MainActivity) getActivity()).frag_switch(2);
        });
        tx_daily_sandhya.setOnClickListener(view -> {
            assert getActivity() != null;
            ((MainActivity) getActivity()).frag_switch(3);
        });
        tx_health_tips.setOnClickListener(view -> {
            intent = new Intent(getActivity(), YouTubeVideo_PlaylistActivity.class);
            intent.putExtra("FILTER", "Health Tips");
            startActivity(intent);
            assert getActivity() != null;
            getActivity().finish();
        });

        // Sends plain text through ACTION_SEND; FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET clears the
        // chosen share activity from the task when the task is reset from the launcher.
        tx_share.setOnClickListener(view -> {
            final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Mangalmay");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Do you know that Mangalmay is now available as an android app also, \n\ncheck now Mangalmay app on Play store: \n\n" + "https://play.google.com/store/apps/details?id=com.ht.mangalmay");
            // createChooser shows the app picker every time instead of reusing a remembered
            // default.
            startActivity(Intent.createChooser(shareIntent, "Share App"));
        });

        return v;
    }

    /**
     * Opens FragViewActivity with the given frag_value code only when a network is available;
     * offline it shows the nointernet toast and stays put, and a null code does nothing.
     */
    private void open_frag(final String value) {
        final CheckInternet checkInternet = new CheckInternet();
        assert getActivity() != null;
        if (checkInternet.isNetworkAvailable(getActivity())) {
            if (value != null) {
                final Intent intent = new Intent(getActivity(), FragViewActivity.class);
                intent.putExtra("frag_value", value);
                startActivity(intent);
                // Same rule as the downloads tile: the host stays alive while the player service
                // is bound.
                if (!Config.isPlayerServiceBound) {
                    assert getActivity() != null;
                    getActivity().finish();
                }
            }
        } else {
            Toast.makeText(getActivity(), R.string.nointernet, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets up the four horizontal RecyclerViews the same way: fixed size, horizontal
     * LinearLayoutManager, an Item_Space_Decoration (32 px, or 16 for the website row) and nested
     * scrolling turned off so each row does not take part in its parent's nested scrolling.
     */
    private void set_home_data() {
        // The list and adapter must exist before get_satsang_videos runs, because its callback
        // clears this list and notifies this adapter.
        satsangModels = new ArrayList<>();
        satsangAdapter = new SatsangAdapter(requireActivity(), satsangModels, this);
        rv_sandhya_satsang.setHasFixedSize(true);
        rv_sandhya_satsang.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        rv_sandhya_satsang.addItemDecoration(new Item_Space_Decoration(32, satsangModels.size(), 1));
        rv_sandhya_satsang.setAdapter(satsangAdapter);
        rv_sandhya_satsang.setNestedScrollingEnabled(false);

        // Called after the adapter is attached; the response arrives later on the main thread, so
        // the list stays empty until then.
        get_satsang_videos();

        // The first HomeModel argument does not follow list order (5, 1, 2, 6, 3, 4);
        // get_department_position switches on the adapter position, so the fourth entry (position
        // 3, id 6) is the one that opens a website through get_link.
        final List<HomeModel> departments = new ArrayList<>();
        departments.add(new HomeModel(5, R.drawable.ic_rishi_darshan, "Rishi Darshan"));
        departments.add(new HomeModel(1, R.drawable.ic_bal_sanskar, "Bal Sanskar Kendra"));
        departments.add(new HomeModel(2, R.drawable.ic_mahila, "Mahila Utthan Mandal"));
        departments.add(new HomeModel(6, R.drawable.ic_rishi_prasad, "Rishi Prasad"));
        departments.add(new HomeModel(3, R.drawable.ic_yuva_sewa, "Yuva Sewa Sangh"));
        departments.add(new HomeModel(4, R.drawable.ic_gurukul, "Gurukul"));
        final DepartmentAdapter departmentAdapter = new DepartmentAdapter(departments, this);
        rv_departments.setHasFixedSize(true);
        rv_departments.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        rv_departments.addItemDecoration(new Item_Space_Decoration(32, departments.size(), 1));
        rv_departments.setAdapter(departmentAdapter);
        rv_departments.setNestedScrollingEnabled(false);

        // Order here matches get_reference_position: position 0 is the first entry and position 5
        // the last.
        final List<HomeModel> references = new ArrayList<>();
        references.add(new HomeModel(1, R.drawable.ic_prasad, "Rishi Prasad App"));
        references.add(new HomeModel(2, R.drawable.ic_darshan, "Rishi Darshan App"));
        references.add(new HomeModel(3, R.drawable.ic_estore, "Ashram eSTORE App"));
        references.add(new HomeModel(4, R.drawable.ic_celibacy, "Celibacy App"));
        references.add(new HomeModel(5, R.drawable.ic_bapu, "Asharamji Bapu App"));
        references.add(new HomeModel(6, R.drawable.ic_kun_banega, "KBS App"));
        final ReferencesAdapter referencesAdapter = new ReferencesAdapter(references, this);
        rv_references.setHasFixedSize(true);
        rv_references.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        rv_references.addItemDecoration(new Item_Space_Decoration(32, references.size(), 1));
        rv_references.setAdapter(referencesAdapter);
        rv_references.setNestedScrollingEnabled(false);

        // Site links and bullet separators alternate, giving 13 entries; each separator sits at an
        // odd index and holds "skip" in place of an address.
        final List<WebModel> webs = new ArrayList<>();
        webs.add(new WebModel("ashram.org", "http://ashram.org/"));
        webs.add(new WebModel("\u2022", "skip"));
        webs.add(new WebModel("asharamjibapu.org", "https://asharamjibapu.org/"));
        webs.add(new WebModel("\u2022", "skip"));
        webs.add(new WebModel("rishiprasad.org", "https://rishiprasad.org/"));
        webs.add(new WebModel("\u2022", "skip"));
        webs.add(new WebModel("rishidarshan.org", "https://rishidarshan.org/"));
        webs.add(new WebModel("\u2022", "skip"));
        webs.add(new WebModel("ashramestore.com", "https://www.ashramestore.com/"));
        webs.add(new WebModel("\u2022", "skip"));
        webs.add(new WebModel("balsanskarkendra.org", "https://balsanskarkendra.org/"));
        webs.add(new WebModel("\u2022", "skip"));
        webs.add(new WebModel("donate", "http://ashram.org/payments/gaushala/"));
        final WebAdapter webAdapter = new WebAdapter(webs, this);
        rv_website.setHasFixedSize(true);
        rv_website.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        rv_website.addItemDecoration(new Item_Space_Decoration(16, webs.size(), 1));
        rv_website.setAdapter(webAdapter);
        rv_website.setNestedScrollingEnabled(false);
    }

    /**
     * Creates the service from the shared RetrofitInterface.retrofit instance and enqueues the
     * call asynchronously; if building or enqueuing throws, the catch swallows it and the satsang
     * group stays hidden.
     */
    private void get_satsang_videos() {
        try {
            final RetrofitInterface retrofitInterface = RetrofitInterface.retrofit.create(RetrofitInterface.class);
            retrofitInterface.get_satsang_videos().enqueue(new Callback<List<SatsangModel>>() {
                @Override
                public void onResponse(Call<List<SatsangModel>> call, Response<List<SatsangModel>> response) {
                    try {
                        // Retrofit returns a null body for non-2xx responses, so those leave the
                        // list and the group's visibility as they were.
                        if (response.body() != null) {
                            // Clearing first makes a reload replace the contents: a list of 4
                            // items followed by a 3-item response ends with 3, not 7.
                            satsangModels.clear();
                            satsangModels.addAll(response.body());
                            satsangAdapter.notifyDataSetChanged();
                            // The section becomes visible only after the adapter has been told
                            // about the new data.
                            gp_satsang.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        // Any exception while applying the response hides the section again
                        // instead of showing partial data.
                        gp_satsang.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<List<SatsangModel>> call, Throwable t) {
                    try {
                        // Network or parsing failure keeps the satsang section hidden.
                        gp_satsang.setVisibility(View.GONE);
                    } catch (Exception e) {
                        gp_satsang.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception ignore) {
        }
    }

    /**
     * Replays the header animation on every resume: zoom_in first, then zoom_out when it ends.
     */
    @Override
    public void onResume() {
        super.onResume();
        // get the Animation object
        final Animation anim_zoom_in = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.zoom_in);
        final Animation anim_zoom_out = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.zoom_out);
        id_swaroop_circle.startAnimation(anim_zoom_in);
        // The listener is set right after startAnimation; the animation runs over later frames, so
        // onAnimationEnd still fires.
        anim_zoom_in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                // zoom_out gets no listener, so the chain stops after this second animation and
                // does not loop.
                id_swaroop_circle.startAnimation(anim_zoom_out);
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }
        });
    }

    /**
     * Receives a video link from SatsangAdapter and opens View_Youtube_Video with the part after
     * the first '='; a null or empty item is ignored, and without a network a toast is shown
     * instead.
     */
    @Override
    public void get_satsang_position(final String item) {
        if (item != null && !item.isEmpty()) {
            if (new CheckInternet().isNetworkAvailable(requireActivity())) {
                // Example: "x=abc123" gives urlCode "abc123"; with no '=' indexOf returns -1, so
                // the start is 0 and the whole string is passed.
                final String urlCode = item.substring(item.indexOf("=") + 1);
                final Intent videoClient = new Intent(requireActivity(), View_Youtube_Video.class);
                videoClient.putExtra("urlCode", urlCode);
                videoClient.putExtra("screen", "Sandhya Satsang Videos");
                // Started from requireActivity without finishing it, so Back returns to the home
                // screen.
                requireActivity().startActivity(videoClient);
            } else {
                Toast.makeText(requireActivity(), "No internet connection available.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Maps the adapter position of a department tile to its destination; positions 0-2, 4 and 5
     * open a filtered playlist and finish the host, while position 3 opens a website. Offline, the
     * nointernet toast is shown; positions outside 0-5 do nothing.
     */
    @Override
    public void get_department_position(final int position) {
        final CheckInternet checkInternet = new CheckInternet();
        assert getActivity() != null;
        if (checkInternet.isNetworkAvailable(getActivity())) {
            switch (position) {
                case 0:
                    intent = new Intent(getActivity(), YouTubeVideo_PlaylistActivity.class);
                    intent.putExtra("FILTER", "Rishi Darshan");
                    startActivity(intent);
                    assert getActivity() != null;
                    getActivity().finish();
                    break;
                case 1:
                    intent = new Intent(getActivity(), YouTubeVideo_PlaylistActivity.class);
                    intent.putExtra("FILTER", "For Kids");
                    startActivity(intent);
                    assert getActivity() != null;
                    getActivity().finish();
                    break;
                case 2:
                    intent = new Intent(getActivity(), YouTubeVideo_PlaylistActivity.class);
                    intent.putExtra("FILTER", "Women Empowerment");
                    startActivity(intent);
                    assert getActivity() != null;
                    getActivity().finish();
                    break;
                case 3:
                    // Goes through get_link, so the browser opens on top and the host is kept.
                    get_link("https://rishiprasad.org/");
                    break;
                case 4:
                    intent = new Intent(getActivity(), YouTubeVideo_PlaylistActivity.class);
                    intent.putExtra("FILTER", "Yuva Seva Sangh");
                    startActivity(intent);
                    assert getActivity() != null;
                    getActivity().finish();
                    break;
                case 5:
                    intent = new Intent(getActivity(), YouTubeVideo_PlaylistActivity.class);
                    intent.putExtra("FILTER", "Gurukul Videos");
                    startActivity(intent);
                    assert getActivity() != null;
                    getActivity().finish();
                    break;
            }
        } else {
            Toast.makeText(getActivity(), R.string.nointernet, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the store listing for the reference app at the given position (0-5, matching
     * set_home_data order); other positions do nothing, and offline only the nointernet toast
     * appears.
     */
    @Override
    public void get_reference_position(final int position) {
        final CheckInternet checkInternet = new CheckInternet();
        assert getActivity() != null;
        if (checkInternet.isNetworkAvailable(getActivity())) {
            switch (position) {
                case 5:
                    try {
                        // Tries the market: scheme first; if no app can handle it, startActivity
                        // throws ActivityNotFoundException and the catch opens the same listing
                        // over https instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ht.kbs&hl=en")));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ht.kbs&hl=en")));
                    }
                    break;
                case 4:
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ashram.ashramandroidapp&hl=en")));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ashram.ashramandroidapp&hl=en")));
                    }
                    break;
                case 3:
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ht.celibacy&hl=en")));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ht.celibacy&hl=en")));
                    }
                    break;
                case 2:
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ht.ashramestore772581&hl=en")));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ht.ashramestore772581&hl=en")));
                    }
                    break;
                case 1:
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ht.rishidarshan&hl=en")));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ht.rishidarshan&hl=en")));
                    }
                    break;
                case 0:
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.tabbar&hl=en")));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.tabbar&hl=en")));
                    }
                    break;
            }
        } else {
            Toast.makeText(getActivity(), R.string.nointernet, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills the shared NiftyDialogBuilder with a title, message, accent colour and a 700 ms
     * Newspager effect, then shows it; the button dismisses that same builder instance.
     */
    private void showComingSoon() {
        materialDesignAnimatedDialog
                .withTitle("Mangalmay")
                .withMessage("Coming Soon")
                .withDialogColor(R.color.colorAccent)
                .withButton1Text("ok")
                .withDuration(700)
                .withEffect(Effectstype.Newspager)
                .setButton1Click(view -> materialDesignAnimatedDialog.dismiss()).show();
    }

    /**
     * Opens the given address with ACTION_VIEW; it serves WebAdapter taps and department position
     * 3. There is no connectivity check here, and an address no installed app can handle makes
     * startActivity throw ActivityNotFoundException.
     */
    @Override
    public void get_link(final String item) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item)));
    }
}
