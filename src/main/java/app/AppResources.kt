/*
 * Maps the R.id view ids that screens look up to readable names in one place. Each value is the
 * plain Int from the generated R class, so renaming a layout id breaks the build here rather than
 * at each screen that uses it.
 */
package app

import com.lt.englishessays.R

object AppResources {
    /**
     * The view ids that screens look up by name.
     */
    object ViewIds {
        val drawerLayout = R.id.drawer_layout
        val toolbar = R.id.toolbar
        val navigationView = R.id.nav_view

        val rootLayout = R.id.root_layout
        val scrollView = R.id.scroll_view
        val titleText = R.id.tv_essay_title
        val contentText = R.id.tv_essay_content
        val adsContainer = R.id.adsContainer
        val fabMenu = R.id.fab_menu
        val fabTranslate = R.id.fab_translate
        val fabShare = R.id.fab_share
        val fabNightMode = R.id.fab_night_mode

        val searchInput = R.id.searchInput
        val essaysRecycler = R.id.rv_essays

        val tvCategory24 = R.id.tv_category_24
        val tvCategory92 = R.id.tv_category_92
        val tvCategory11 = R.id.tv_category_11
        val tvCategory13 = R.id.tv_category_13

        val rvLanguages = R.id.rv_languages

        /**
         * From here on the names keep the layout's snake_case spelling, so callers must write them
         * exactly as they stand, for example ViewIds.edt_input.
         */
        val tv_source_language = R.id.tv_source_language
        val tv_target_language = R.id.tv_target_language
        val layout_target_language = R.id.layout_target_language
        val edt_input = R.id.edt_input
        val tv_translate = R.id.tv_translate
        val tv_response_data = R.id.tv_response_data
    }
}
