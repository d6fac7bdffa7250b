/*
 * Shows one league's name and logo on a page of the league detail screen. instance() stores the
 * league in the arguments, onCreate reads it back, onCreateView binds the two views, and
 * displayMatch fills them once the activity exists. When the host activity reports a developing
 * app version, a bundled gray league icon is shown instead of the remote logo.
 */
package vn.privanor.yosport;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.apache.http.util.TextUtils;

import vn.privanor.yosport.app.MyViewPagerChildFragment;
import vn.privanor.yosport.model.League;
import vn.privanor.yosport.util.Utils;

public class LeagueInfoFragment extends MyViewPagerChildFragment {
  private LeagueDetailActivity leagueDetailActivity;
  @Nullable private League league;
  
  private TextView tvLeague;
  private ImageView ivLogo;
  
  public LeagueInfoFragment() {
    super();
  }
  
  /**
   * The league goes into the arguments bundle as a Serializable, so the framework can recreate the
   * fragment with the same league; onCreate reads the "league" key back.
   */
  public static LeagueInfoFragment instance(String tag, League league) {
    LeagueInfoFragment fragment = new LeagueInfoFragment();
    Bundle data = new Bundle();
    data.putSerializable("league", league);
    data.putString("tag", tag);
    fragment.setArguments(data);
    return fragment;
  }
  
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The cast requires the host to be a LeagueDetailActivity; any other host throws
    // ClassCastException here.
    leagueDetailActivity = (LeagueDetailActivity) getActivity();
  }
  
  @Override
  public void onDetach() {
    super.onDetach();
    // Once this is null, displayMatch skips the bundled-icon branch and only loads a remote logo.
    leagueDetailActivity = null;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle data = getArguments();
    // With no arguments, league stays null and displayMatch clears the name text.
    if (data != null)
      league = (League) data.getSerializable("league");
    else
      league = null;
  }
  
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.league_info_fragment, container, false);
    tvLeague = (TextView) v.findViewById(R.id.league_info_fragment_tv_league_name);
    ivLogo = (ImageView) v.findViewById(R.id.league_info_fragment_iv_logo);
    return v;
  }
  
  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Runs after onCreateView, so tvLeague and ivLogo are already bound when displayMatch uses
    // them.
    displayMatch();
  }
  
  public void displayMatch() {
    if (league != null) {
      tvLeague.setText(league.getName());
      if (leagueDetailActivity != null && leagueDetailActivity.getDataPersistentHelper().isDevelopingAppVersion()) {
        Picasso.with(getActivity())
            .load(R.drawable.ic_league_gray)
            .placeholder(R.drawable.ic_placeholder_small)
            .into(ivLogo);
      } else if (!TextUtils.isEmpty(league.getLogo())) {
        Picasso.with(getActivity())
            .load(Utils.replaceRepoUrl(league.getLogo()))
            .placeholder(R.drawable.ic_placeholder_small)
            .into(ivLogo);
      }
    } else
      tvLeague.setText("");
  }
}// END
