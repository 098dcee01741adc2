/*
 * Builds a fixed table of six string pairs and returns it as a raw, untyped HashMap. Each call to
 * retrieve creates a new map, so a caller may change its copy without affecting later calls, and
 * nothing is cached or shared between calls.
 */
package com.u.securekeys;

import java.util.HashMap;

final class ProcessedMap {

    /**
     * Retrieves a map of processed keys stored in internal structure.
     * @return a map of processed keys
     */
    public static final HashMap retrieve() {
        // Because the map is a raw type, keys and values come back as Object, and callers must
        // cast them to String.
        final HashMap map = new HashMap();
        map.put("70e5d7b6a29b392f85076fe15ca2f2053c56c2338728c4e33c9e8ddb1ee827cc","KtGVQDEn8C9qsAtZajaXsRDi3NGhtRohzuBMKa8CE8Dc3CaX1f7TILmVCERNqUr8");
        map.put("a4cc6bc01a927e2a78fd3bec51e865ac0d85e4daab6f988d5d33d056e125b1c3","DIYAuA6osUTi4Go7IcGak8cfslgX+Z+cFVqEGCiImm9=");
        map.put("9af211329b2fc82e5efe906062c730082819b23fe8394bc435e0b1bf0458eb54","KrKPAqVDrWTgR7RojVHJlROS8YCNhsTRTlULe50XlXJ3Q9dd7Q9A42HGxGZNkmncwMGYPPjhhXvuZ/0cg3Cqwz==");
        map.put("4ffdc4bd5a57873d28da374c89854bcd1126dd0ac228c22a95efd312a3e501dd","ChO8VhGpOGLBsB8dyiNA6vjBUBq2VYCnuPBhSXK9JRptgUg/bsQlIdxKfrlGA+f0");
        map.put("e95dbf55b0ecf6f17732bc00a40991553dbeed21d2c95cc90594ee1c9b8f4e05","ChO9JiMbKBRDzU7bcxPI99eZYqp1qlqOakbBps8UrQGCuG/I6RrKUSr21hM64pQG");
        map.put("5962fe2f7916c787d829a1fe714dcf99fb5229bffd39140931d99808c0e02f6c","ChO4QbLmDHPBfJ1ezcGL88vaopDaTSlbAjY5fPme8LnA6vlpWsDzLTz2YII7Cwcs");
        return map;
    }
}
