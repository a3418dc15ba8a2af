/*
 * Pairs a channel's type and name as two package-visible strings.
 */
package kr.co.brivivex.tivizen.DvbtEuWifi.ChannelScan;

class MyChannelInfo
{
    String channelType;
    String channelName;
}
