/*
 * Stand-in for the app's backend (which can't be had): the launch ad of PictureService.getLauncherAd
 * ("launcherAd"), answered from Store.launcherAd, which a try or test sets as the shop's admin would.
 */
package server;

import static server.StubServer.Reply;

final class AccountCalls {
    private AccountCalls() {
    }

    static void register(StubServer s, Store store) {
        s.on("launcherAd", (form, p, session) -> store.launcherAd.has("imagePath")
                ? Reply.ok(store.launcherAd.deepCopy()) : Reply.fail("201", "没有广告"));
    }
}
