package kr.co.brivivex.tivizen.DvbtEuWifi;

/**
 * Holds one list entry as a name and content pair. The fields are package-private and read
 * directly.
 */
class Information
{
	// 목록 항목들
	String informationName;		// 목록 항목 좌측 이름
	String informationContent;	// 목록 항목 우측 텍스트

	/**
	 * 생성자
	 *
	 * @param name 목록 항목 좌측 이름
	 * @param content 목록 항목 우측 텍스트
	 */
	public Information(String name, String content)
	{
		// 멤버 변수 초기화
		informationName = name;
		informationContent = content;
	}
}
