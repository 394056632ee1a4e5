package melbeTec.replicador.api.entities

/**
 * One page of rows: each element is a JSON object (read by Gson as LinkedTreeMap) keyed by the
 * upper-case column names, with "ID" always present. An empty or missing array ends the paging.
 */
data class TableValuesEntity(val values: Array<Any>?)
