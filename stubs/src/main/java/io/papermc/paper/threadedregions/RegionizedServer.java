// Stand-in: Folia's RegionizedServer, only its presence marks Folia.
package io.papermc.paper.threadedregions;

public final class RegionizedServer {
}
