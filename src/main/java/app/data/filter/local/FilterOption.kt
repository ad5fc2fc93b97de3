package app.data.filter.local

/**
 * A filter option with its defaults (see app.filter.FilterOptionDefinition).
 */
class FilterOption
