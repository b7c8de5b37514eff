// Stand-in for the Vuforia AR SDK: a recognised target. BookARActicity matches its name against
// the book's page ids; BookARRenderer reads its user data. A test builds one itself.
package com.vuforia;

public class Trackable {
    private final String name;
    private final Object userData;

    public Trackable(String name, Object userData) {
        this.name = name;
        this.userData = userData;
    }

    public String getName() {
        return name;
    }

    public Object getUserData() {
        return userData;
    }
}
