package cz.jalmevel.cityguide.model

/** Home screen layout. */
class Dashboard(val columns: Int)

/** Map centre used when nothing else gives one. */
class DefaultLocation(val lat: Double, val lng: Double, val x: Boolean)
