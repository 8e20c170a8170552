/*
 * An SCE load result that adds launch parameters and a collection app id; the default collection
 * app id is null.
 */
package com.taptap.instantgame.capability.dependency.page;

public interface ISCEGameLoadResult extends IGameLoadResult {

    String getLaunchParams();

    String getCollectionAppId();

    final class DefaultImpls {

        public static String getCollectionAppId(ISCEGameLoadResult runningGameInfo){
            return null;
        };
    }
}
