/*
 * Holds one news item in mutable fields: strings start empty and Ints at 0, except sourceType at
 * 1, so an instance can be built empty and filled later.
 */
package com.solrotra.hjtworker.domain

class GjtNews {

    var imageType: Int = 0
    var topFlat: Int = 0
    var id: String = ""
    var title: String = ""
    var source: String = ""
    var createTime: String = ""
    var showOnlineTime: String = ""
    var sourceType: Int = 1
    var sourceTypeLink: String = ""
    var imageUrl: String = ""
    var coverPhoto: String = ""
    var pv: String = ""
    var uv: String = ""
    var sort: String = ""
    var content: String = ""
    var contentAbstract: String = ""
    var link: String = ""
}
