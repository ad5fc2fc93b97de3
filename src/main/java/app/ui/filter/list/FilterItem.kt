package app.ui.filter.list

import app.data.filter.local.FilterOption

/**
 * A row of the filter list, for one option.
 */
class FilterItem(val option: FilterOption)
