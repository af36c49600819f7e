/*
 * Shows the preset themes as swipeable previews. After base creation it sets the theme preview,
 * then builds in code a scroll view that holds a column. The column has a ViewPager with one page
 * per preset family name, opened at the main theme's page and sized to a share of the screen
 * height, and a circle indicator below it. The whole scroll view goes into theme_contents of the
 * inflated layout.
 */
package cz.syredex.view.theme;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import android.core.ColorPalette;
import android.core.ThemeDefinition;
import android.core.ThemePagerAdapter;
import android.core.ThemePreview;
import android.core.ThemeRegistry;
import android.core.UiUtils;

import androidx.viewpager.widget.ViewPager;

import android.core.CirclePageIndicator;

import cz.syredex.AlternativeActivity;
import cz.syredex.R;
import cz.syredex.view.ViewPlacement;

import java.util.ArrayList;
import java.util.List;

public final class ThemeActivity extends AlternativeActivity {
  private static final String CURRENT_THEME_INDEX_KEY = "td.currentThemeIndex";
  private static final int INDICATOR_FILL_COLOR = 0xFFA0A0A0;
  /**
   * Share of the screen height the pager takes; a 2000 px tall screen gives a 1200 px pager.
   */
  private static final float HEIGHT_RATIO = .6f;
  private static final int INDICATOR_PADDING_DP = 12;
  private static final int LINE_SPACING_DP = 10;
  private static final int PAGE_MARGIN_DP = 50;
  private static final int SPACING_DP = 20;

  /**
   * Walks the registry in its own order and keeps a family name only at its first preset
   * occurrence, so presets sharing a family give one page; the contains check is linear per theme.
   */
  private List getPresetThemeNames() {
    // Family names of the preset themes, each listed only once
    final List ret = new ArrayList();

    final List<ColorPalette> allThemes = (List<ColorPalette>) ThemeRegistry.getAllThemes();
    for (final ColorPalette theme : allThemes) {
      final String familyName = theme.getFamilyName();
      if (theme.isPreset() && (!ret.contains(familyName))) {
        ret.add(familyName);
      }
    }

    return ret;
  }

  public ThemePagerAdapter adapter;
  public ViewPager themePager;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (shouldFinish()) {
      return;
    }

    ThemePreview.setPreview(ThemeDefinition.parse(""));

    if (savedInstanceState != null) {
      final int i = savedInstanceState.getInt(CURRENT_THEME_INDEX_KEY, -1);
      if (i != -1) {
        themePager.setCurrentItem(i);
      }
    }
    setContentView(R.layout.activity_theme);
    final ScrollView scroll = new ScrollView(this);

    final LinearLayout ll = new LinearLayout(this);
    ll.setOrientation(LinearLayout.VERTICAL);

    // The id lets the view system save and restore the pager's state.
    themePager = new ViewPager(this);
    themePager.setId(R.id.themeDialogVP);
    final List paths = getPresetThemeNames();

    adapter = new ThemePagerAdapter(this, paths);
    themePager.setAdapter(adapter);
    // adapter.getPosition maps the main placement's theme name to its page index, so the pager
    // opens on the theme in use.
    themePager.setCurrentItem(adapter.getPosition(UiUtils.getThemeName(ViewPlacement.MAIN)));

    final int pagerHeight = (int) (UiUtils.getScreenSize(true).y * HEIGHT_RATIO);
    final ViewGroup.LayoutParams pagerParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pagerHeight);
    ll.addView(themePager, pagerParams);
    final CirclePageIndicator titleIndicator = new CirclePageIndicator(this);

    titleIndicator.setViewPager(themePager);
    titleIndicator.setFillColor(UiUtils.getTheme(ViewPlacement.MAIN).getColor("217"));
    // Converting dp to pixels scales the padding with screen density: 12 dp above and below the
    // dots.
    final int paddingPx = (int) UiUtils.dpToPx(INDICATOR_PADDING_DP);
    titleIndicator.setPadding(0, paddingPx, 0, paddingPx);
    titleIndicator.setRadius(UiUtils.dpToPx(6));
    titleIndicator.setStrokeWidth(UiUtils.dpToPx(2));
    ll.addView(titleIndicator);

    // theme_contents exists only after setContentView, so the scroll view can be attached only at
    // this point; the scroll lets short screens reach the indicator.
    scroll.addView(ll);
    ((ViewGroup) findViewById(R.id.theme_contents)).addView(scroll);
  }
}
