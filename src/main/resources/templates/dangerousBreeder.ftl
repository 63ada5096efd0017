<#-- First line: the subject; the rest: the body. Variables: name, url, eleveurIds ("id&&id&&"). -->
[${notifications[0].name}] Eleveurs dangereux
<#list notifications as n>
Eleveurs dont un accès a un niveau de sécurité rouge ou noir :
<#list n.eleveurIds?split("&&") as id>
<#if id?has_content>
<#assign eleveur = entity(id)!>
- ${(eleveur.code)!id} ${(eleveur.raisonSociale)!} ${(eleveur.ville)!} : ${n.url}/appli/breeder/view.do?topiaId=${id?url}
</#if>
</#list>

</#list>
