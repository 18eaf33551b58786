/*
 * Holds an add-on's product id, add-on id and name in mutable fields, defaulting to zero and
 * empty.
 */
package com.nz.appos.addon

class AddOnSetter {
    var productId = 0
    var addOnId = 0
    var addOnName: String = ""

    constructor() {}
    constructor(productId: Int, addOnId: Int, addOnName: String) {
        this.productId = productId
        this.addOnId = addOnId
        this.addOnName = addOnName
    }
}
