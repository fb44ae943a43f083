/*
 * Maps each attribute kind to a fixed integer code. The codes are not contiguous and do not follow
 * declaration order (RATING is 22 yet listed after 801), so lookups must compare value, not
 * ordinal.
 */
package cz.jalmevel.cityguide.constant

enum class AttributeType(val value: Int) {
    SLIDER_IMAGE(1),
    ATTACHMENT_PDF(2),
    ONLINE_IMAGE(3),
    SURVEY_QUESTION(4),
    SURVEY_ANSWER(5),
    FILE_ONLINE(6),
    FILE_WORD(7),
    SURVEY_JSON(8),
    KML(10),
    GPX(11),
    TAG(12),
    ACTION_BUTTON(13),
    BEACON_ID(14),
    POIS(15),
    TRACK_TYPE(16),
    TRACK_LENGTH(17),
    IMPORTANCE(18),
    BUSINESS_CARD(21),
    STREET(100),
    DEFECT_COMMENT(601),
    BUSSTOP_ID(800),
    BUSSTOP_DEPART(801),
    RATING(22),
    ET_GUID_STRING(23),
    CATEGORY(24),
    BOOKING(200),
    BOOKING_TERM(400),
    BOOKING_DAY(401),
    
}
